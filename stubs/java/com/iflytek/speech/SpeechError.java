// Stand-in for iFlytek's speech SDK (com.iflytek.speech), a speech service that can't be had here: the error that ends a recognition.
package com.iflytek.speech;

public class SpeechError extends Exception {
}
