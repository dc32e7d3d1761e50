/*
 * Full-screen camera screen that scans one QR code and returns its text to the caller. onCreate
 * asks for camera permission, and once it is granted a ZXingScannerView is created inside
 * content_frame and started; onResume and onPause then restart and stop it. The first decoded
 * result goes into the intent under "qr_result" and is returned with RESULT_OK. Permission
 * outcomes flow through the shared PermissionResultHandler, whose callbacks this activity sets
 * before each request.
 */
package com.garmevia.ui.qrscanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import app.activity.ActivityRef
import app.activity.FinishActivityAction
import app.activity.RequestPermissionAction
import app.permission.PermissionResultHandler
import app.ui.chrome.fullscreen
import app.ui.chrome.showDialog
import com.garmevia.garmevia.R
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

internal class QRScannerActivity : Activity(), ZXingScannerView.ResultHandler, ActivityRef {
    override val activity: Activity get() = this

    /**
     * Stays null until camera permission is granted, so every use goes through a safe call.
     */
    private var scannerView: ZXingScannerView? = null

    companion object {
        private fun initScanner(activity: QRScannerActivity) {
            val container = activity.findViewById<ViewGroup>(R.id.content_frame)
            val scanner = ZXingScannerView(activity)
            activity.scannerView = scanner
            container.addView(scanner)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_activity_qr_scanner)
        fullscreen()
        requestCameraPermission()
    }

    override fun onResume() {
        super.onResume()
        // Before permission is granted this does nothing, and onAccess starts the camera instead.
        scannerView?.setResultHandler(this)
        scannerView?.startCamera()
    }

    override fun onPause() {
        super.onPause()
        scannerView?.stopCamera()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        PermissionResultHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A result for request code 1001 re-runs the whole permission check.
            1001 -> requestCameraPermission()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun handleResult(rawResult: Result) {
        // The launching intent is reused as the result intent, so its original extras are returned
        // too.
        intent.putExtra("qr_result", rawResult.text)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun requestCameraPermission() {
        val onAccess: () -> Unit = {
            initScanner(this)
            scannerView?.setResultHandler(this)
            scannerView?.startCamera()
        }
        val onDenied: () -> Unit = {
            finish()
        }
        val onForeverDenied: () -> Unit = {
            showDialog(
                    message =  getString(R.string.garmevia_camera_permission_denied_text),
                    positiveText = getString(R.string.garmevia_open_settings_btn),
                    onNegative = FinishActivityAction(this),
                    onPositive = RequestPermissionAction(this))
        }
        // PermissionResultHandler keeps these callbacks in shared fields, so each run replaces
        // them, and they must be in place before the request below.
        PermissionResultHandler.cameraGrantedCallback = onAccess
        PermissionResultHandler.cameraRationaleCallback = onDenied
        PermissionResultHandler.cameraDeniedCallback = onForeverDenied

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1000)
        } else {
            onAccess()
        }
    }

}
