package com.fenvelin.plugin.flutterwechat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
}
