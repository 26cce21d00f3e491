package com.norvatix.app.bean;

public class ExchangeResult extends BaseBean {
}
