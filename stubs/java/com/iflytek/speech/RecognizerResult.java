// Stand-in for iFlytek's speech SDK (com.iflytek.speech), a speech service that can't be had here: one recognised text.
package com.iflytek.speech;

public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
