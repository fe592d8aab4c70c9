/*
 * Lists the package name of each application the package manager reports as installed, one
 * AppListData per entry, in the manager's order.
 */
package net.nonchang.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;

/**
 * 端末にインストールされているアプリの一覧
 */
public class ApplicationListManager
{
	public static class AppListData {
		private final String packageName;
		AppListData(String packageName){ this.packageName = packageName; }
		public String getPackageName(){ return packageName; }
	}
	public static ArrayList<AppListData> getInstalledApplicationData(Context context, String[][] filters){
		ArrayList<AppListData> list = new ArrayList<AppListData>();
		// Flag 0 asks for no extra metadata, since only packageName is read from each entry.
		for(ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)){
			list.add(new AppListData(info.packageName));
		}
		return list;
	}
}
