/*
 * Abstract callback with one no-argument method for reporting success.
 */
package co.lorrefen.study.trend1.service;

public abstract class OkCallback {
    public abstract void onOk();
}
