/*
 * Asks the user for Android runtime permissions in fixed groups: each public method checks a
 * hard-coded set of permissions against the given Activity, collects the ones not yet granted and,
 * if any are missing, opens the system request dialog for exactly those and returns false. Every
 * method returns true when nothing is missing, or when the device runs below API 23, where no
 * runtime check happens. All requests share one request code, so the Activity's result callback
 * gets them all under the same number and must read the returned permission names to know which
 * group was asked for. The methods keep no state between calls.
 */
package com.garmenia.reader.abase.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Simple class name, usable as a log tag; no method in this class reads it.
     */
    public static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Request code passed with every permission request from this class, so the result callback
     * sees 100 no matter which check method started the request.
     */
    public static final int WRITE_PERMISSION_REQ_CODE = 100;

    /**
     * 检查全部权限
     */
    public static boolean checkAllPermission(Activity context) {
        // Before API 23 permissions are granted at install, so the method skips the checks and
        // returns true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Holds only the permissions not yet granted, in the order of the checks below,
                // which is the order the request dialog receives them.
                List<String> mPermissionList = new ArrayList<>();
                // Any result other than PERMISSION_GRANTED counts as missing, including a denial
                // through app ops, which PermissionChecker reports with its own value.
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//写入SD卡的权限
                    mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//摄像头权限
                    mPermissionList.add(Manifest.permission.CAMERA);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {//录音权限
                    mPermissionList.add(Manifest.permission.RECORD_AUDIO);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//读手机信息
                    mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { //高精度定位
                    mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                // Example: if storage, phone state and location are granted but camera and audio
                // are not, the list is [CAMERA, RECORD_AUDIO], both are requested in one dialog
                // and the method returns false.
                if (mPermissionList.size() != 0) {//有未授予的权限，发起申请
                    // The request is asynchronous: the user's answer arrives later through the
                    // Activity's permission result callback, not through this return value.
                    ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), WRITE_PERMISSION_REQ_CODE);
                    // False means a dialog was shown, not that the user refused; the caller has to
                    // continue from the result callback.
                    return false;
                }
            } catch (Exception e) {
                // Any failure while checking or requesting also yields false, the same value as a
                // pending request, so callers cannot tell the two apart from the result.
                e.printStackTrace();
                return false;
            }
        }

        // Reached on devices below API 23 and when every listed permission is already granted.
        return true;
    }


    /**
     * Same flow as checkAllPermission but only for storage, phone state and fine location; camera
     * and microphone are not checked, so this can return true while those were never granted.
     */
    public static boolean checkMustPermission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<String> mPermissionList = new ArrayList<>();
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//写入SD卡的权限
                    mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//读手机信息
                    mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { //高精度定位
                    mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                if (mPermissionList.size() != 0) {//有未授予的权限，发起申请
                    ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), WRITE_PERMISSION_REQ_CODE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 检查文件存取权限
     */
    public static boolean checkWriteSDPermission(Activity context) {
        // Only external storage writing is checked, so the request list holds at most one entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<String> mPermissionList = new ArrayList<>();
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//写入SD卡的权限
                    mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (mPermissionList.size() != 0) {//有未授予的权限，发起申请
                    ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), WRITE_PERMISSION_REQ_CODE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 检查视频录制权限(摄像头+麦克风)
     */
    public static boolean checkVideoRecordPermission(Activity context) {
        // Checks storage, camera, microphone and phone state; leaving out location is the only
        // difference from checkAllPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<String> mPermissionList = new ArrayList<>();
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//写入SD卡的权限
                    mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//摄像头权限
                    mPermissionList.add(Manifest.permission.CAMERA);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {//录音权限
                    mPermissionList.add(Manifest.permission.RECORD_AUDIO);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//读手机信息
                    mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
                }

                if (mPermissionList.size() != 0) {//有未授予的权限，发起申请
                    ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), WRITE_PERMISSION_REQ_CODE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 检查相机权限
     */
    public static boolean checkCameraPermission(Activity context) {
        // Storage is checked along with the camera, so a granted camera with storage still missing
        // starts a request and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<String> mPermissionList = new ArrayList<>();
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//写入SD卡的权限
                    mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//摄像头权限
                    mPermissionList.add(Manifest.permission.CAMERA);
                }

                if (mPermissionList.size() != 0) {//有未授予的权限，发起申请
                    ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), WRITE_PERMISSION_REQ_CODE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 检查语音录制权限
     */
    public static boolean checkVoiceRecordPermission(Activity context) {
        // Storage and microphone are checked together; either one missing starts a request for
        // just the missing ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<String> mPermissionList = new ArrayList<>();
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//写入SD卡的权限
                    mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {//录音权限
                    mPermissionList.add(Manifest.permission.RECORD_AUDIO);
                }

                if (mPermissionList.size() != 0) {//有未授予的权限，发起申请
                    ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), WRITE_PERMISSION_REQ_CODE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 检查定位权限
     */
    public static boolean checkLocationPermission(Activity context) {
        // Both fine and coarse location are checked; if only coarse is granted, the request lists
        // just ACCESS_FINE_LOCATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<String> mPermissionList = new ArrayList<>();
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { //高精度定位
                    mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { //网络定位
                    mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (mPermissionList.size() != 0) {//有未授予的权限，发起申请
                    ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), WRITE_PERMISSION_REQ_CODE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * 检查获取手机状态权限
     */
    public static boolean checkPhoneStatePermission(Activity context) {
        // Only phone state is checked, so at most one permission is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<String> mPermissionList = new ArrayList<>();
                if (PermissionChecker.checkCallingOrSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {//读手机信息
                    mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
                }

                if (mPermissionList.size() != 0) {//有未授予的权限，发起申请
                    ActivityCompat.requestPermissions(context, mPermissionList.toArray(new String[mPermissionList.size()]), WRITE_PERMISSION_REQ_CODE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }


}
