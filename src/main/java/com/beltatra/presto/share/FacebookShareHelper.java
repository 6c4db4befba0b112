package com.beltatra.presto.share;

import android.net.Uri;

import com.facebook.f_2;
import com.facebook.internal.i_2;
import com.facebook.l_2;
import com.facebook.share.d.r;
import com.facebook.share.d.u;
import com.facebook.share.d.v;
import com.beltatra.presto.Presto;
import com.beltatra.presto.util.AppUtils;

import java.io.File;

/**
 * Holds one callback manager for the process, and every share dialog registers with it.
 * getCallbackManager hands out that same instance.
 */
public class FacebookShareHelper {

	public interface FacebookShareCallback {
		void onComplete();
	}

	private static FacebookShareHelper instance;
	private final f_2 callbackManager;

	private FacebookShareHelper() {
		callbackManager = f_2.a_2.a();
	}

	public static FacebookShareHelper getInstance() {
		if (instance == null) {
			instance = new FacebookShareHelper();
		}
		return instance;
	}

	public f_2 getCallbackManager() {
		return callbackManager;
	}

	public void sharePhoto( String filePath, final FacebookShareCallback callback ) {
		// When this check fails, the Facebook app (com.facebook.katana) or its store page is
		// opened instead, and the callback is never invoked.
		if (com.facebook.share.e.a_2.c(r.class)) {
			final Uri uri = AppUtils.getUriForFile(new File(filePath));
			u.b_2 photoBuilder = new u.b_2();
			photoBuilder.a("Photo by sample.example");
			photoBuilder.a(uri);
			u photo = photoBuilder.a();
			v.b_2 contentBuilder = new v.b_2();
			contentBuilder.a(photo);
			v content = contentBuilder.a();
			i_2<com.facebook.share.d.d_2, com.facebook.share.b_2.a_2> shareDialog = new com.facebook.share.e.a_2(Presto.activity());
			// Only the success path calls back. Cancel and error do nothing, so the caller gets no
			// notice in those cases.
			shareDialog.a(callbackManager, new com.facebook.i_2<com.facebook.share.b_2.a_2>() {
				@Override
				public void onCancel() {
				}

				@Override
				public void a(l_2 error) {
				}

				@Override
				public void a(com.facebook.share.b_2.a_2 result) {
					if ( callback != null ) {
						callback.onComplete();
					}
				}
			});
			shareDialog.a(content);
		} else {
			AppUtils.openAppOrStore("com.facebook.katana");
		}
	}
}
