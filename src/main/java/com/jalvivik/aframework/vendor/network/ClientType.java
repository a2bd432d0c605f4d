/*
 * Names the client platforms as plain string constants, one per front-end kind.
 */
package com.jalvivik.aframework.vendor.network;

/**
 * 前端类型
 */
public interface ClientType {
    String ANDROID = "ANDROID";
    String WEB = "WEB";
    String IOS = "IOS";
    String WINDOW = "WINDOW";
    String LINUX = "LINUX";
    String MAC = "MAC";
}
