package app.updater

import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.core.content.FileProvider

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread

/**
 * OTA uygulama güncelleme modülü (Android native).
 *
 * İndirme kendi thread'inde yapılıyor.
 *
 *  - download(url): APK'yı arka planda indirir, `onProgress` event atar,
 *    yol döner. Mevcut tüm updates/ içeriğini temizler.
 *  - isTv() / supportedAbis(): cihaz bilgisi.
 *  - install(path): FileProvider + yerleşik paket yükleyici ile kurar.
 */
class AppUpdaterModule : Module() {

  @Volatile
  private var cancelled = false

  private fun ctx(): Context =
    appContext.reactContext
      ?: throw CodedException("ERR_NO_CONTEXT", "React context yok", null)

  override fun definition() = ModuleDefinition {
    Name("AppUpdater")

    // İndirme ilerlemesi: { done, total }
    Events("onProgress")

    // Uygulamayı kurmuş paketin adı ("com.android.vending" = Play Store).
    Function("installerPackage") {
      val pm = ctx().packageManager
      val pkg = ctx().packageName
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
          pm.getInstallSourceInfo(pkg).installingPackageName
        else
          @Suppress("DEPRECATION") pm.getInstallerPackageName(pkg)
      } catch (e: Exception) {
        null
      }
    }

    // Android TV mi?
    Function("isTv") {
      val ui = ctx().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
      ui?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
        ctx().packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    // Bu cihazın desteklediği ABI'ler (en uyumlu sırada).
    Function("supportedAbis") {
      Build.SUPPORTED_ABIS.toList()
    }

    // Manifest'te android.permission.REQUEST_INSTALL_PACKAGES var mı?
    Function("supportsInAppInstall") {
      try {
        val pkg = ctx().packageManager.getPackageInfo(
          ctx().packageName, PackageManager.GET_PERMISSIONS
        )
        pkg.requestedPermissions?.contains("android.permission.REQUEST_INSTALL_PACKAGES") == true
      } catch (e: Exception) {
        false
      }
    }

    // Sistem bilinmeyen kaynaklardan kuruluma şu anda izin veriyor mu?
    Function("canInstall") {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        ctx().packageManager.canRequestPackageInstalls()
      else
        true
    }

    // Bu uygulamanın bilinmeyen kaynak izni sayfasını açar.
    Function("openInstallPermission") {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val i = Intent(
          Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
          Uri.parse("package:${ctx().packageName}")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
          ctx().startActivity(i)
        } catch (e: Exception) {
          // Sayfa açılamazsa yedek olarak güvenlik ayarları.
          ctx().startActivity(
            Intent(Settings.ACTION_SECURITY_SETTINGS)
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          )
        }
      }
    }

    // Süren indirmeyi iptal et.
    Function("cancel") {
      cancelled = true
    }

    // Önbellekteki APK'yı kur
    Function("install") { path: String ->
      val file = File(path)
      if (!file.exists()) throw CodedException("ERR_NO_FILE", "APK bulunamadı", null)
      val uri = FileProvider.getUriForFile(ctx(), "${ctx().packageName}.appupdater", file)
      val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK or
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
      ctx().startActivity(intent)
    }

    // Görevi kapatır ve 300 ms sonra süreci sonlandırır.
    Function("exitApp") {
      val activity = appContext.currentActivity
      activity?.finishAndRemoveTask()
      Handler(Looper.getMainLooper()).postDelayed(
        { android.os.Process.killProcess(android.os.Process.myPid()) }, 300
      )
    }

    // APK'yı indir — bitince yol döner
    AsyncFunction("download") { url: String, promise: Promise ->
      cancelled = false
      thread(name = "app-updater-download") {
        val dir = File(ctx().cacheDir, "updates")
        dir.mkdirs()
        // Eski dosyaları sil
        dir.listFiles()?.forEach { it.delete() }
        val out = File(dir, "update.apk")

        // Bağlantı ve okuma zaman aşımları
        fun open(u: URL): HttpURLConnection {
          val c = u.openConnection() as HttpURLConnection
          c.connectTimeout = 15_000
          c.readTimeout = 30_000
          return c
        }
        try {
          // Yönlendirmeleri elle izle (en çok 5 sıçrama).
          var connection = open(URL(url))
          var redirects = 0
          while (connection.responseCode in 300..399 && redirects < 5) {
            val next = URL(connection.url, connection.getHeaderField("Location"))
            connection.disconnect()
            connection = open(next)
            redirects++
          }
          if (connection.responseCode != HttpURLConnection.HTTP_OK) throw Exception("HTTP ${connection.responseCode}")
          val total = connection.contentLengthLong
          var done = 0L
          var lastReported = 0L
          connection.inputStream.use { input ->
            out.outputStream().use { output ->
              val buf = ByteArray(64 * 1024)
              while (true) {
                // İptal edildiyse dur.
                if (cancelled) throw Exception("cancelled")
                val n = input.read(buf)
                if (n < 0) break
                output.write(buf, 0, n)
                done += n
                // İlerlemeyi 256 KB'tan büyük aralıklarla ve sonda bildir.
                if (done - lastReported > 256 * 1024 || done == total) {
                  lastReported = done
                  this@AppUpdaterModule.sendEvent(
                    "onProgress", mapOf("done" to done.toDouble(), "total" to total.toDouble())
                  )
                }
              }
            }
          }
          // Eksik indirme sayılmasın (bağlantı yarıda düşerse bozuk APK)
          if (total > 0 && done != total) throw Exception("eksik indirme")
          promise.resolve(out.absolutePath)
        } catch (e: Exception) {
          // Yarım dosyayı sil.
          out.delete()
          promise.reject(CodedException("ERR_DOWNLOAD", e.message ?: "indirme hatası", e))
        }
      }
    }
  }
}
