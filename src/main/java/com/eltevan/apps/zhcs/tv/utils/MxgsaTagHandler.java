/*
 * Html.fromHtml calls handleTag for each tag it does not know. This handler records where an mxgsa
 * element's text starts, and at the closing tag it makes that stretch clickable, so a tap starts
 * MainActivity.
 */
package com.eltevan.apps.zhcs.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.eltevan.apps.zhcs.tv.MainActivity;

import org.xml.sax.XMLReader;

/**
 * The text inside a help page's <mxgsa> tag becomes a link to the home screen.
 */
public class MxgsaTagHandler implements Html.TagHandler {

	private final Context mContext;
	/**
	 * One position shared by all mxgsa tags: each opening tag overwrites it, and the next closing
	 * tag reads it.
	 */
	private int startIndex;

	public MxgsaTagHandler(Context context) {
		mContext = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Other unknown tags are left alone, so their text stays in the output with no span.
		if (!tag.equalsIgnoreCase("mxgsa")) {
			return;
		}
		if (opening) {
			startIndex = output.length();
		} else {
			output.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					mContext.startActivity(new Intent(mContext, MainActivity.class));
				}
			}, startIndex, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
