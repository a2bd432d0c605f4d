package com.jalvivik.aframework.xbase;

import com.trello.rxlifecycle2.components.support.RxDialogFragment;

/**
 * describe: DialogFragment基类
 *
 */

public class XDialogFragment extends RxDialogFragment{
}
