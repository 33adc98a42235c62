/*
 * Callback with one success method and one carrying the failure's exception.
 */
package co.lorrefen.study.trend1.application;

public interface EncryptionDecryptionListener {
    void onComplete();
    void onError(Exception e);
}
