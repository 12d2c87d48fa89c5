package config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import app.signing.MessageText;

/**
 * The error texts shown to the user, in one locale (config/ErrorMessages*.properties; English
 * where the locale has none). Each error has a "title" and a "message".
 */
public final class MessageBundle {

	private ResourceBundle bundle;

	public MessageBundle(Locale locale) {
		// With no fallback, a missing locale uses the base ErrorMessages file instead of the
		// device's default locale.
		bundle = ResourceBundle.getBundle("config.ErrorMessages", locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	private Map<String, MessageText> messages(String error) {
		Map<String, MessageText> messages = new HashMap<String, MessageText>();
		for (String key : new String[] { "title", "message" }) {
			MessageText text = new MessageText();
			// A missing key makes getString throw MissingResourceException. Each error needs both
			// keys, for example network.title and network.message.
			text.setMessage(bundle.getString(error + "." + key));
			messages.put(key, text);
		}
		return messages;
	}

	public Map<String, MessageText> getNetworkErrorMessages() {
		return messages("network");
	}

	public Map<String, MessageText> getSimErrorMessages() {
		return messages("sim");
	}

	public Map<String, MessageText> getInternalErrorMessages() {
		return messages("internal");
	}

	public Map<String, MessageText> getSmsErrorMessages() {
		return messages("sms");
	}
}
