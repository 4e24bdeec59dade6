package com.alvebex.dope.dialog;

/**
 * 弹出框的进场动画（调用处不指定，按默认显示）
 */
public enum Effectstype {
}
