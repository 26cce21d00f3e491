package com.welvivio.app.utils;

public class QQPayHelper {
}
