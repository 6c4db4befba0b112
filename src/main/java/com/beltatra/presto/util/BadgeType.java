/*
 * Maps severity levels 0 to 2 to badge icon resources; fromSeverity gives the reverse lookup.
 */
package com.beltatra.presto.util;

import com.beltatra.studio.biz.R;

/**
 * Color/icon combinations.
 */
public enum BadgeType
{
	NORMAL(0, R.drawable.badge_success),
	WARNING(1, R.drawable.badge_warn),
	DANGER(2, R.drawable.badge_danger);

	public final int severity;
	public final int iconRes;

	BadgeType(int severity, int res)
	{
		this.severity = severity;
		this.iconRes = res;
	}

	public static BadgeType fromSeverity(int severity)
	{
		switch (severity)
		{
			case 0:
				return NORMAL;
			case 1:
				return WARNING;
			case 2:
				return DANGER;
			default:
				// Any value outside 0 to 2, such as 3 or -1, throws.
				throw new IllegalStateException("Illegal badge type: " + severity);
		}
	}
}
