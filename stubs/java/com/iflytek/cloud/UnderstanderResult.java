// Stand-in for iFlytek's UnderstanderResult: the recognizer's answer as JSON text (the stand-in never has one).
package com.iflytek.cloud;

public class UnderstanderResult {

    private final String resultString;

    UnderstanderResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
