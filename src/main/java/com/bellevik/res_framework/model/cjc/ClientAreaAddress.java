/*
 * Holds one named place with longitude, latitude, district and a category code, plus a list of
 * nearby places of the same class, so addresses can nest. Setters return this for chaining, except
 * setNearbyAddresses.
 */
package com.bellevik.res_framework.model.cjc;

import java.util.List;

public class ClientAreaAddress {
	/**
	 * These are boxed Doubles, so unset coordinates read as null rather than zero.
	 */
	private Double lng, lat;
	private String name, district;
	private int type;
	private List<ClientAreaAddress> nearbyAddresses;

	public String getName() {
		return name;
	}

	public ClientAreaAddress setName(String name) {
		this.name = name;

		return this;
	}

	public Double getLng() {
		return lng;
	}

	public ClientAreaAddress setLng(Double lng) {
		this.lng = lng;

		return this;
	}

	public Double getLat() {
		return lat;
	}

	public ClientAreaAddress setLat(Double lat) {
		this.lat = lat;

		return this;
	}

	public String getDistrict() {
		return district;
	}

	public ClientAreaAddress setDistrict(String district) {
		this.district = district;

		return this;
	}

	public int getType() {
		return type;
	}

	public ClientAreaAddress setType(int type) {
		this.type = type;

		return this;
	}

	public List<ClientAreaAddress> getNearbyAddresses() {
		return nearbyAddresses;
	}

	public void setNearbyAddresses(List<ClientAreaAddress> nearbyAddresses) {
		this.nearbyAddresses = nearbyAddresses;
	}
}
