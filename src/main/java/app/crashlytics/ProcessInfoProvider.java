/*
 * Builds process records for crash reports. getRunningProcesses lists this app's processes from
 * ActivityManager, and getCurrentProcessInfo picks the one matching the calling pid. When there is
 * no match, it falls back to a record built from the platform process name. The other builders
 * share buildProcessInfo, with buildProcessInfoDefaults filling zero or false for each argument
 * whose mask bit is set.
 */
package app.crashlytics;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import n4.f0_2;

import u9.m_2;

public final class ProcessInfoProvider {
  public static final ProcessInfoProvider INSTANCE = new ProcessInfoProvider();

  private ProcessInfoProvider() {}

  /**
   * API 33 and up reads Process.myProcessName; API 28 to 32 uses Application.getProcessName with
   * "" when it is null; older releases always yield "".
   */
  private final String getProcessName() {
    if (Build.VERSION.SDK_INT >= 33) {
      String currentProcessName = android.os.Process.myProcessName();
      m_2.e(currentProcessName, "{\n      Process.myProcessName()\n    }");
      return currentProcessName;
    } else if (Build.VERSION.SDK_INT >= 28) {
      String currentProcessName = Application.getProcessName();
      if (currentProcessName != null) {
        return currentProcessName;
      }
      return "";
    } else {
      return "";
    }
  }

  public final f0_2.e_2.d_2.a_2.c_2 createProcessInfo(String str, int i, int i2) {
    m_2.f(str, "processName");
    // Mask 8 resets only defaultProcess, so the caller's pid and importance pass through and the
    // result is never marked default.
    return buildProcessInfoDefaults(this, str, i, i2, false, 8, null);
  }

  // Applies default arguments: mask bits 2, 4 and 8 reset pid, importance and defaultProcess.
  public static /* synthetic */ f0_2.e_2.d_2.a_2.c_2 buildProcessInfoDefaults(ProcessInfoProvider provider, String str, int i, int i2, boolean defaultProcess, int i3, Object obj) {
    // Worked case: mask 12 with pid 4321 and importance 7 keeps 4321 but replaces 7 with 0 and
    // forces defaultProcess to false.
    int i4;
    if ((i3 & 2) != 0) {
      i4 = 0;
    } else {
      i4 = i;
    }
    int i5;
    if ((i3 & 4) != 0) {
      i5 = 0;
    } else {
      i5 = i2;
    }
    if ((i3 & 8) != 0) {
      defaultProcess = false;
    }
    return provider.buildProcessInfo(str, i4, i5, defaultProcess);
  }

  public final f0_2.e_2.d_2.a_2.c_2 buildProcessInfo(String str, int i, int i2, boolean defaultProcess) {
    m_2.f(str, "processName");
    f0_2.e_2.d_2.a_2.c_2 processInfo = f0_2.e_2.d_2.a_2.c_2.a()
        .e(str)
        .d(i)
        .c(i2)
        .b(defaultProcess).a();
    m_2.e(processInfo, "builder()\n      .setProc\u2026ltProcess)\n      .build()");
    return processInfo;
  }

  public final List getRunningProcesses(Context context) {
    m_2.f(context, "context");
    // Only processes with this uid are kept, so entries for other apps reported by ActivityManager
    // are dropped.
    int i = context.getApplicationInfo().uid;
    String str = context.getApplicationInfo().processName;
    Object systemService = context.getSystemService("activity");
    List<ActivityManager.RunningAppProcessInfo> collection = null;
    // When the system service is missing or is not an ActivityManager, collection stays null and a
    // fallback iterable is used in its place.
    ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
    if (activityManager != null) {
      collection = activityManager.getRunningAppProcesses();
    }
    Iterable processes = (Iterable) i9.l_2.z((Iterable) (collection == null ? i9.l_2.g() : collection));
    List<ActivityManager.RunningAppProcessInfo> prevValue = new ArrayList<>();
    for (Object next : processes) {
      if (((ActivityManager.RunningAppProcessInfo) next).uid == i) {
        prevValue.add((ActivityManager.RunningAppProcessInfo) next);
      }
    }
    ArrayList arrayList = new ArrayList(i9.l_2.o(prevValue, 10));
    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : prevValue) {
      // Each kept entry becomes a record built from its name, pid and importance; the last flag
      // compares its name with the app's declared processName.
      f0_2.e_2.d_2.a_2.c_2 processInfo = f0_2.e_2.d_2.a_2.c_2.a()
          .e(runningAppProcessInfo.processName)
          .d(runningAppProcessInfo.pid)
          .c(runningAppProcessInfo.importance)
          .b(m_2.a(runningAppProcessInfo.processName, str)).a();
      arrayList.add(processInfo);
    }
    return arrayList;
  }

  public final f0_2.e_2.d_2.a_2.c_2 getCurrentProcessInfo(Context context) {
    m_2.f(context, "context");
    int myPid = android.os.Process.myPid();
    Iterator iterator = getRunningProcesses(context).iterator();
    Object match = null;
    while (iterator.hasNext()) {
      Object next = iterator.next();
      // The first record whose c() equals myPid wins; any later ones are ignored.
      if (((f0_2.e_2.d_2.a_2.c_2) next).c() == myPid) {
        match = next;
        break;
      }
    }
    f0_2.e_2.d_2.a_2.c_2 current = (f0_2.e_2.d_2.a_2.c_2) match;
    if (current == null) {
      // Mask 12 keeps myPid but sets importance to 0 and defaultProcess to false.
      current = buildProcessInfoDefaults(this, getProcessName(), myPid, 0, false, 12, null);
    }
    return current;
  }
}
