// Stand-in for the i-mobile ad SDK (ad services are not rebuilt): only what the plug-in calls.
package jp.co.imobile.sdkads.android;

public class ImobileIconParams
{
	int iconSize;
	boolean iconTitleEnable;
	String iconTitleFontColor;
	String iconTitleShadowColor;
	int iconNumber;

	public void setIconSize(int iconSize){ this.iconSize = iconSize; }
	public void setIconTitleEnable(boolean iconTitleEnable){ this.iconTitleEnable = iconTitleEnable; }
	public void setIconTitleFontColor(String iconTitleFontColor){ this.iconTitleFontColor = iconTitleFontColor; }
	public void setIconTitleShadowColor(String iconTitleShadowColor){ this.iconTitleShadowColor = iconTitleShadowColor; }
	public void setIconNumber(int iconNumber){ this.iconNumber = iconNumber; }
}
