package co.lorrefen.study.trend1.sqlite;

/**
 * Why a YouTube extraction gave no streams.
 */
public class ExtractorException extends Exception {
    public ExtractorException(String message) {
        super(message);
    }
}
