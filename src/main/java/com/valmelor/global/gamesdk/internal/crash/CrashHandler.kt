/*
 * Installs an uncaught-exception handler that writes each crash to a .log file in a Crash folder
 * under the external cache directory, then passes the throwable on to the handler installed before
 * it. The same install call starts a coroutine that uploads every log left in that folder and
 * deletes each one the server accepts, so a crash is reported on the next start. Both halves find
 * the folder only by externalCacheDir plus CRASH_DIR_NAME.
 */
package com.valmelor.global.gamesdk.internal.crash

import android.content.Context
import android.os.Build
import android.text.format.DateFormat
import android.util.Log
import com.valmelor.global.gamesdk.SdkBuild
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.cache.AppCache
import com.valmelor.global.gamesdk.proguard.support.AppInfo
import com.valmelor.global.gamesdk.proguard.support.LanguageHelper
import com.valmelor.global.gamesdk.util.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.PrintWriter
import kotlin.system.exitProcess

/**
 * @Description: 崩溃处理
 */
class CrashHandler {
    companion object {
        private const val LOG_TAG="Crash"
        private const val CRASH_DIR_NAME = "Crash"
        private const val BUFFER_SIZE = 8192

        /**
         * CrashLogHandler is constructed before setDefaultUncaughtExceptionHandler runs, so its
         * field captures the previous default handler and can chain to it.
         */
        fun install(context: Context) {
            Thread.setDefaultUncaughtExceptionHandler(CrashLogHandler(context))
            LogUploader(context).uploadPendingLogs()
        }
    }

    private class CrashLogHandler(private val context: Context) :
        Thread.UncaughtExceptionHandler {

        /**
         * Holds the default handler from when this object was built; if it is null,
         * uncaughtException ends the process itself with exitProcess.
         */
        private var defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        private fun createLogFile(): File {
            val fileDir = File(context.externalCacheDir, CRASH_DIR_NAME)
            if (!fileDir.exists())
                fileDir.mkdirs()
            return File(fileDir, "${System.currentTimeMillis()}.log")
        }

        @Throws(Exception::class)
        private fun writeLog(tr: Throwable) {
            val date = DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())
            val logFile = createLogFile()
            // use closes the whole writer chain even if a line throws, and that exception then
            // reaches the catch in uncaughtException.
            PrintWriter(BufferedWriter(FileWriter(logFile))).use {
                it.println("SampleGameSDK-General Crashed.")
                it.println("Date: $date")
                val loginUser =
                    AppCache.cachedUserProfile
                loginUser?.let { logUser->
                    it.println("Login User ID: ${logUser.userId}")
                }
                it.println("SDK version: ${SdkBuild.getVersionName()} ---- ${SdkBuild.getVersionCode()}")
                it.println("APP version: ${AppInfo.getVersionName(context)} ---- ${AppInfo.getVersionCode(context)}")
                it.println("Android Version: ${Build.VERSION.SDK_INT}")
                it.println("Vendor: ${Build.MANUFACTURER}")
                it.println("Model: ${Build.MODEL}")
                it.println("Lang: ${LanguageHelper.getLanguage(context)}")
                it.println("CPU ABI: ${getCpuAbi()}")

                it.println()
                tr.printStackTrace(it)
                it.flush()
            }
            Log.d(LOG_TAG,"Crash log written in ${logFile.path}.")
        }

        private fun getCpuAbi(): String {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The first entry of SUPPORTED_ABIS is the device's preferred ABI, and CPU_ABI
                // covers releases before Lollipop.
                Build.SUPPORTED_ABIS[0]
            } else {
                Build.CPU_ABI
            }
        }

        override fun uncaughtException(t: Thread, e: Throwable) {
            Log.d(LOG_TAG,"开始写入崩溃日志")
            // A failure while writing is logged and swallowed, so the crash still reaches the
            // previous handler or exitProcess below.
            try {
                writeLog(e)
            } catch (e1: Exception) {
                Log.e(LOG_TAG,"崩溃日志写入失败",e1)
            }
            if (defaultHandler != null) {
                defaultHandler!!.uncaughtException(t, e)
            } else {
                exitProcess(0)
            }
        }
    }

    private class LogUploader(private val context: Context) {

        @Throws(Exception::class)
        private fun readLogText(file: File): String {
            // 日志过大时只读取开头的部分
            return if (file.length() < BUFFER_SIZE) {
                file.readText()
            } else {
                // At most BUFFER_SIZE (8192) bytes are taken, so a 20000-byte log is cut to its
                // head, and the bytes are decoded as UTF-8.
                val array = ByteArray(BUFFER_SIZE)
                val fis = FileInputStream(file)
                fis.read(array)
                fis.close()
                String(array)
            }
        }

        fun uploadPendingLogs(): Job {
            return GlobalScope.launch {
                val crashDir = File(context.externalCacheDir, CRASH_DIR_NAME)
                if (!crashDir.exists()) {
                    return@launch
                }
                // Builds an OS string such as "13(33)", the release name followed by the API
                // level, once for all files.
                val osInf = "${Build.VERSION.RELEASE}(${Build.VERSION.SDK_INT})"
                val deviceId = DeviceInfo.getDeviceId()
                async(Dispatchers.IO) {
                    val files = crashDir.listFiles() ?: return@async
                    // Each file is tried on its own: if it throws, the exception is printed and
                    // the loop moves on, leaving that file for a later run.
                    for (file in files) {
                        try {
                            val logString = readLogText(file)

                            val resp = ApiClient.getApiService().uploadCrashLog(logString, deviceId, osInf).execute()
                            if (resp.isSuccessful) {
                                val body = resp.body()
                                // Only an HTTP success whose body code is 0 deletes the file; any
                                // other outcome keeps it for the next install.
                                if (body != null && body.code == 0) {
                                    Log.d(LOG_TAG, "Upload crash log success.")
                                    file.delete()
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }.start()
            }
        }
    }
}
