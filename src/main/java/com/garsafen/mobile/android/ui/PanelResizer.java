package com.garsafen.mobile.android.ui;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import app.log.AppLog;

public class PanelResizer {
	private static final String LOG_TAG = "Panel Resizer";
	private Handler viewAnimatorHandler;
    private ScreenDetails screenDetails;
    
    public PanelResizer(Handler viewAnimatorHandler, ScreenDetails screenDetails) {
    	this.viewAnimatorHandler = viewAnimatorHandler;
    	this.screenDetails = screenDetails;
    }
    
    @JavascriptInterface
    public void reportDimensions(String widthStr, String heightStr) {
       AppLog.debug(LOG_TAG, "Webview reported these dimensions: " + widthStr + "x" + heightStr);
       PanelDimensions scaledPanelDimensions = this.getScaledPanelDimensions(widthStr, heightStr);
       if(scaledPanelDimensions != null) {
          this.viewAnimatorHandler.obtainMessage(45, scaledPanelDimensions).sendToTarget();
          return;
       }
    }
    
    private PanelDimensions getScaledPanelDimensions(String widthStr, String heightStr) {
        PanelDimensions result = null;

        computed: {
            try {
                double width = Double.parseDouble(widthStr);
                double height = Double.parseDouble(heightStr);
                int scaledWidth = this.screenDetails.scale(width);
                int scaledHeight = this.screenDetails.scale(height);
                PanelDimensions dimensions = new PanelDimensions(scaledWidth, scaledHeight);
                if(this.dimensionsAreValid(dimensions)) {
                    result = dimensions;
                    break computed;
                }
            } catch (NumberFormatException e) {
                AppLog.debug(LOG_TAG, "Webview reported invalid dimensions: " + widthStr + "x" + heightStr);
            }

            result = null;
        }

        return result;
    }
    
    private boolean dimensionsAreValid(PanelDimensions panelDimensions) {
       int width = panelDimensions.getWidth();
       int height = panelDimensions.getHeight();
       return width > 0 && width < this.screenDetails.getMaxWidth() && height > 0 && height < this.screenDetails.getMaxHeight();
    }
 
}
