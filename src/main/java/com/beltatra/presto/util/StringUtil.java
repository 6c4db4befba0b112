/*
 * Formats numbers, currency and hex, converts Base64, checks email syntax, strips accents and
 * fills text templates taken from string resources. Resource lookups go through Presto.context, so
 * they need the framework running. TextTemplate works in steps: withKeys sets the placeholders,
 * replaceKeys builds the result, then getResult or toHtml reads it.
 */
package com.beltatra.presto.util;

import android.text.Html;
import android.util.Base64;

import com.beltatra.presto.Presto;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil
{
    public static String formatInt(int value)
    {
        return NumberFormat.getNumberInstance().format(value);
    }

    public static String formatDecimal(BigDecimal value, String format)
    {
        DecimalFormat formatter = new DecimalFormat(format);
        return formatter.format(value);
    }

    public static String formatCurrency(BigDecimal value, boolean hideZeroCents)
    {
        // US currency formatting is used whatever the device locale is.
        String tmp = NumberFormat.getCurrencyInstance(Locale.US).format(value);
        // For a whole value the last three characters, the point and the cents, are cut: 12.00
        // becomes "$12" while 12.50 stays "$12.50".
        if (hideZeroCents && value.intValue() == value.doubleValue())
            tmp = tmp.substring(0, tmp.length() - 3);
        return tmp;
    }

    public static String encodeBase64(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String value)
    {
        return Base64.decode(value, Base64.DEFAULT);
    }

	public static String getResourceString(int resourceId)
	{
		return Presto.context().getString(resourceId);
	}

	public static String encodeStringBase64(String value)
	{
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
	}

	public static String toHex(final byte[] bytes)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            // Each byte is masked to 0 to 255 and single digits are padded, so 0x0a gives "0a" and
            // -1 gives "ff".
            buf.append((bytes[i] & 0xff) < 0x10 ? "0" + Integer.toHexString((bytes[i] & 0xff)) : Integer.toHexString((bytes[i] & 0xff)));
        }
        return buf.toString();
    }

	public static TextTemplate createTemplate(int templateId)
	{
		return new TextTemplate(getResourceString(templateId));
	}

	public static boolean isValidEmail(String email)
	{
		try
		{
			return Pattern.compile("(^[-!#$%&'*+/=?^_`{}|~0-9A-Z]+(\\.[-!#$%&'*+/=?^_`{}|~0-9A-Z]+)*|^\"([\\001-\\010\\013\\014\\016-\\037!#-\\[\\]-\\0177]|\\\\[\\001-\\011\\013\\014\\016-\\0177])*\")@((?:[A-Z0-9](?:[A-Z0-9-]{0,61}[A-Z0-9])?\\.)+[A-Z]{2,6}\\.?$)|\\[(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}\\]$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
		}
		catch (final Exception ex)
		{
			// An exception, such as one from a null email, gives false instead of propagating.
			return false;
		}
	}

	public static String stripAccents(String s)
	{
		s = Normalizer.normalize(s, Normalizer.Form.NFD);
		// NFD splits accented letters into a base letter plus combining marks, which this removes:
		// "é" becomes "e".
		s = s.replaceAll("\\p{M}", "");
		return s;
	}

	/**
	 * Works in tandem with resource strings and util methods.
	 */
	public static class TextTemplate
	{
		private final String template;
		private String[] keys;
		private String result;

		public TextTemplate(String template)
		{
			this.template = template;
		}

		public TextTemplate withKeys(String ...keys)
		{
			this.keys = keys;
			return this;
		}

		public CharSequence toHtml()
		{
			// Requires replaceKeys to have run, since result stays null until then.
			return Html.fromHtml(result);
		}

		public TextTemplate replaceKeys(String ...values)
		{
			// Requires withKeys to have run first; keys pair with values by position.
			if (keys.length != values.length)
			{
				throw new IllegalArgumentException("Key and replacement args must be the same length.");
			}
			result = template;
			for (int i = 0; i < keys.length; i++)
			{
				// Each key replaces all of its occurrences in the running result, so a value that
				// contains a later key is replaced again.
				result = result.replace(keys[i], values[i]);
			}
			return this;
		}

		public String getResult()
		{
			return result;
		}
	}
}
