/*
 * Application test for BraroRia that builds an online translation request URL, escaping the text
 * through CallApi.encodeUri and fixing the target language code to ja.
 */
package test;

import android.test.ApplicationTestCase;

import com.braroria.app.BraroRia;
import com.braroria.app.util.CallApi;

public class TransTest extends ApplicationTestCase<BraroRia> {
	public TransTest() {
		super(BraroRia.class);
	}

	public String getTransOnlineAPI(String text) {
		return "https://api.datamarket.azure.com/Bing/MicrosoftTranslator/v1/Translate?Text=" + CallApi.encodeUri(text)
				+ "&To=%27ja%27";
	}

	public void test() {
	}

}
