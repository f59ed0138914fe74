/*
 * Wraps a Context to answer package and permission questions. It checks permissions held by the
 * caller or by this process, looks up package and application info, and tells whether the calling
 * app is an instant app or whether a uid owns a package. Each query goes through the stored
 * context's PackageManager or a system service. The lookup methods pass NameNotFoundException on
 * to their callers.
 */
package app.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.wrappers.InstantApps;

public class PermissionHelper {
	protected final Context context;

	public PermissionHelper(Context context2) {
		context = context2;
	}

	public int checkPermission(String str) {
		return context.checkCallingOrSelfPermission(str);
	}

	public ApplicationInfo getApplicationInfo2(String str, int i) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(str, i);
	}

	public CharSequence getApplicationLabel2(String str) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(str, 0));
	}

	public PackageInfo getPackageInfo2(String str, int i) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(str, i);
	}

	/**
	 * A caller in this same process is judged from the context itself. For other callers, a check
	 * by package name is tried only on Android O and later; older versions, or a uid with no name,
	 * give false.
	 */
	public boolean isCallingAppInstant() {
		if (Binder.getCallingUid() == Process.myUid()) {
			return InstantApps.isInstantApp(context);
		}
		if (PlatformVersion.isAtLeastO()) {
			String nameForUid = context.getPackageManager().getNameForUid(Binder.getCallingUid());
			if (nameForUid != null) {
				return context.getPackageManager().isInstantApp(nameForUid);
			}
		}
		return false;
	}

	/**
	 * From KitKat on, checkPackage throws SecurityException when uid does not own pkg, and that
	 * becomes false. Earlier versions scan the uid's package list for an exact name match; a null
	 * pkg or no packages gives false.
	 */
	public final boolean isPackageOwnedByUid(int uid, String pkg) {
		if (PlatformVersion.isAtLeastKitKat()) {
			try {
				AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
				if (appOpsManager != null) {
					appOpsManager.checkPackage(uid, pkg);
					return true;
				}
				// Only SecurityException is caught, so this exception reaches the caller.
				throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
			} catch (SecurityException unused) {
				return false;
			}
		} else {
			String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
			if (!(pkg == null || packagesForUid == null)) {
				int i = 0;
				while (true) {
					if (i >= packagesForUid.length) {
						break;
					} else if (pkg.equals(packagesForUid[i])) {
						return true;
					} else {
						i++;
					}
				}
			}
			return false;
		}
	}
}
