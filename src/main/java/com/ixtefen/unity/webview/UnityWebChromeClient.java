/*
 * Bridges Android WebView chrome events to a Unity host through abstract hooks that the subclass
 * supplies: status access, activity, parent view, web view and a message sender. File chooser
 * requests from every instance go into one static FIFO queue, so only the request at the head has
 * a picker open. The activity result removes that request, answers its callback and launches the
 * next one. Fullscreen custom views such as HTML5 video are laid over the WebView's parent, with
 * the window flags and system UI visibility saved on show and restored on hide. Page progress is
 * scaled into the status object, and console messages are sent to Unity as JSON when forwarding is
 * on.
 */
package com.ixtefen.unity.webview;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.gson.Gson;

import java.util.LinkedList;

public abstract class UnityWebChromeClient extends WebChromeClient
	{
		private static class FileChooserRequest
		{
			public UnityWebChromeClient Client;
			public FileChooserParams Params;
			public ValueCallback<Uri[]> Callback;
		}

		public static final int FILE_CHOOSER_REQUEST_CODE = 0x2022;

		/**
		 * Shared by all clients and guarded by synchronizing on the list itself. The head entry is
		 * the request whose picker is open, and it stays queued until its result arrives or its
		 * launch fails.
		 */
		private static final LinkedList<FileChooserRequest> _PendingFileChooserRequests = new LinkedList<FileChooserRequest>();

		protected static Gson gson = new Gson();

		protected final int _webViewId;

		private boolean				_ShowingCustomView	= false;
		private CustomViewCallback	_CustomViewCallback	= null;

		private View				_CustomView;

		/**
		 * Window flags captured by onShowCustomView and written back by onHideCustomView; the same
		 * holds for the system UI visibility below.
		 */
		private int					_WindowAttributesFlags;
		private int					_SystemUiVisibility;

		private VideoViewListener	_VideoViewListener;

		public UnityWebChromeClient(final int webViewId)
			{
				this._webViewId = webViewId;
				_CustomView = null;
			}

		/**
		 * Removes the head request, turns resultCode and intent into URIs with parseResult and
		 * hands them to its callback, then starts the next queued picker outside the lock.
		 */
		public static void OnFileChooserResult(final int requestCode, final int resultCode, final Intent intent)
			{
				synchronized (_PendingFileChooserRequests)
					{
						// An empty queue means no picker is open and nothing is waiting to launch,
						// so there is nothing to answer or start.
						if (_PendingFileChooserRequests.isEmpty())
							return;

						final FileChooserRequest request = _PendingFileChooserRequests.pollFirst();
						if (request != null)
							try
								{
									final Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
									request.Callback.onReceiveValue(results);
								}
							catch (final Throwable ex)
								{
									// ignored
								}
					}

				// Runs even when the callback threw, so one failing callback does not stall the
				// requests behind it.
				_processPendingFileChooserIntent();
			}

		/**
		 * Launches the picker for the head request without removing it. If building or starting
		 * the intent throws, the head is removed, its callback receives null and the method
		 * recurses so the next request gets its turn. For example, three queued requests whose
		 * launches all fail are each answered with null in order, and the queue ends empty.
		 */
		private static boolean _processPendingFileChooserIntent()
			{
				try
					{
						synchronized (_PendingFileChooserRequests)
							{
								if (_PendingFileChooserRequests.isEmpty())
									return (false);

								final FileChooserRequest request = _PendingFileChooserRequests.peekFirst();
								final Intent intent = request.Params.createIntent();
								request.Client.getWebViewActivity().startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
								return true;
							}
					}
				catch (final Throwable ex)
					{
						final FileChooserRequest failed;
						synchronized (_PendingFileChooserRequests)
							{
								failed = _PendingFileChooserRequests.pollFirst();
							}
						if (failed != null)
							try
								{
									failed.Callback.onReceiveValue(null);
								}
							catch (final Throwable ignored)
								{
									// ignored
								}
						_processPendingFileChooserIntent();
						return false;
					}
			}

		/**
		 * Appends the request, but launches only if the queue was empty beforehand; otherwise the
		 * open picker's result triggers the launch later. Always returns true, so WebView waits
		 * for the callback.
		 */
		private static boolean processFileChooserIntent(final UnityWebChromeClient client, final FileChooserParams params,
			final ValueCallback<Uri[]> callback)
			{
				boolean processingPendingRequest;
				synchronized (_PendingFileChooserRequests)
					{
						processingPendingRequest = !_PendingFileChooserRequests.isEmpty();

						final FileChooserRequest request = new FileChooserRequest();
						request.Client = client;
						request.Params = params;
						request.Callback = callback;
						_PendingFileChooserRequests.addLast(request);
					}

				if (!processingPendingRequest)
					_processPendingFileChooserIntent();
				return true;
			}

		/**
		 * Returns true when the back press was used to leave the fullscreen view, so the caller
		 * should not handle it further.
		 */
		public boolean onBackPressed()
			{
				// Hide the custom view (e.g. fullscreen video) if one is showing.
				if (_ShowingCustomView)
					{
						onHideCustomView();
						return true;
					}
				return false;
			}

		class _ConsoleMessage
			{
				public String	message;
				public String	messageLevel;
				public int		lineNumber;
				public String	sourceId;
			}

		/**
		 * Returning true after forwarding marks the message as handled; false leaves WebView's
		 * default handling in place.
		 */
		@Override
		public boolean onConsoleMessage(final ConsoleMessage consoleMessage)
			{
				if (WebViewManager.getSendConsoleMessagesToUnity())
					{
						final _ConsoleMessage cm = new _ConsoleMessage();
						cm.message = consoleMessage.message();
						cm.messageLevel = consoleMessage.messageLevel().toString();
						cm.lineNumber = consoleMessage.lineNumber();
						cm.sourceId = consoleMessage.sourceId();
						sendToUnity("OnConsoleMessage_Android", gson.toJson(cm));
						return true;
					}
				return false;
			}

		@Override
		public void onHideCustomView()
			{
				try
					{
						if (_ShowingCustomView)
							{
								if (_CustomView != null)
									getWebViewParent().removeView(_CustomView);

								_ShowingCustomView = false;
								// Callbacks whose class name contains ".chromium." are not
								// notified; any other callback is told the view is gone.
								if ((_CustomViewCallback != null) && (!_CustomViewCallback.getClass().getName().contains(".chromium.")))
									_CustomViewCallback.onCustomViewHidden();

								_CustomView = null;
								_CustomViewCallback = null;
								_VideoViewListener = null;

								// Restores only the flags field saved in onShowCustomView; other
								// window attributes keep their current values.
								WindowManager.LayoutParams attrs = getWebViewActivity().getWindow().getAttributes();
								attrs.flags = _WindowAttributesFlags;
								getWebViewActivity().getWindow().setAttributes(attrs);

								getWebViewActivity().getWindow().getDecorView().setSystemUiVisibility(_SystemUiVisibility);
							}
					}
				catch (final Exception ex)
					{
						// ignored
					}
			}

		protected abstract WebViewStatus getStatus();

		protected abstract void setStatus(final WebViewStatus status);

		@Override
		public void onProgressChanged(final WebView view, final int newProgress)
			{
				super.onProgressChanged(view, newProgress);

				final WebViewStatus ws = getStatus();
				if (ws != null)
					{
						ws.LoadingProgress = newProgress / 100.0;
						setStatus(ws);
					}
			}

		protected abstract void sendToUnity(final String methodName, final String message);

		protected abstract Activity getWebViewActivity();

		protected abstract ViewGroup getWebViewParent();

		protected abstract WebView getWebView();

		@Override
		public void onShowCustomView(final View view, final int requestedOrientation, final CustomViewCallback callback)
			{
				onShowCustomView(view, callback);
			}

		@Override
		public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback,
			final FileChooserParams fileChooserParams)
			{
				// Returning false for a missing argument tells WebView that this client does not
				// take the request.
				if (fileChooserParams == null)
					return false;
				if (filePathCallback == null)
					return false;

				return processFileChooserIntent(this, fileChooserParams, filePathCallback);
			}

		public boolean showingCustomView()
			{
				return _ShowingCustomView;
			}

		@Override
		public void onShowCustomView(final View view, final CustomViewCallback callback)
			{
				try
					{
						final WebView webView = getWebView();
						if (webView == null)
							return;
						final WebViewStatus ws = getStatus();
						if (ws == null)
							return;
						if (ws.Hiding)
							{
								// ignored
								return;
							}

						final WindowManager.LayoutParams attrs = getWebViewActivity().getWindow().getAttributes();
						_WindowAttributesFlags = attrs.flags;

						_SystemUiVisibility = getWebViewActivity().getWindow().getDecorView().getSystemUiVisibility();

						// A view that is not a FrameLayout returns after the state is saved,
						// without being shown or changing the window, so _ShowingCustomView stays
						// false.
						if (!(view instanceof FrameLayout))
							{
								// ignored
								return;
							}
						else
							{
								_ShowingCustomView = true;
								_CustomView = view;
								_CustomViewCallback = callback;

								final ViewGroup.LayoutParams layoutParameters = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
								this.getWebViewParent().addView(_CustomView, layoutParameters);
								_CustomView.setVisibility(View.VISIBLE);

								// When a VideoView has focus, its completion hides the custom
								// view. The prepared and error handlers do nothing.
								final View child = ((FrameLayout) view).getFocusedChild();
								if (child instanceof VideoView)
									{
										final VideoView videoView = (VideoView) child;
										_VideoViewListener = new VideoViewListener();
										videoView.setOnPreparedListener(_VideoViewListener);
										videoView.setOnCompletionListener(_VideoViewListener);
										videoView.setOnErrorListener(_VideoViewListener);
									}
								else if ((webView.getSettings().getJavaScriptEnabled()) && (child instanceof SurfaceView))
									{
										final String name = WebViewManager.getNameInJavaScript();
										if ((name != null) && (name.length() > 0))
											{
												String js = "javascript:";
												js = js + "var _uwv_h5_video_last;";
												js = js + "var _uwv_h5_video = document.getElementsByTagName('video')[0];";
												js = js + "if (_uwv_h5_video != undefined && _uwv_h5_video != _uwv_h5_video_last) {";
												js = js + "_uwv_h5_video_last = _uwv_h5_video;";
												js = js + "function _uwv_h5_video_ended() {";
												js = js + name + ".on_HTML5_Video_Ended();";
												js = js + "}";
												js = js + "_uwv_h5_video.addEventListener('ended', _uwv_h5_video_ended);";
												js = js + "}";
												webView.loadUrl(js);
											}
									}
							}

						// This point is reached only for FrameLayout views, whose prior flags and
						// visibility were saved for onHideCustomView to restore.
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags |= 128;
						getWebViewActivity().getWindow().setAttributes(attrs);

						getWebViewActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

						// The posted layout pass checks _CustomView again because a hide may clear
						// it before the runnable runs.
						final UnityWebChromeClient client = this;
						WebViewManager.RunOnUiThread(new Runnable()
							{
								public void run()
									{
										if (client._CustomView != null)
											client._CustomView.forceLayout();
									}
							});
					}
				catch (Exception ex)
					{
						// Undoes a partial show. onHideCustomView acts only if _ShowingCustomView
						// was already set.
						onHideCustomView();
					}
			}

		/**
		 * Of the three handlers, only completion has an effect.
		 */
		private class VideoViewListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener
			{
				@Override
				public void onPrepared(final MediaPlayer mp)
					{
					}

				@Override
				public void onCompletion(final MediaPlayer mp)
					{
						onHideCustomView();
					}

				@Override
				public boolean onError(final MediaPlayer mp, final int what, final int extra)
					{
						return false;
					}
			}
	}
