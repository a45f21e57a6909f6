package com.cymevex.app.fraud.bean;

/** An entry of the bound-parent list kept by the fraud and discover screens. */
public class BindListBean {
}
