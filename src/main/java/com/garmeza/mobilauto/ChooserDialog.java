/*
 * Shows a bottom sheet listing apps as icon-and-label tiles and reports which one the user picked
 * through IApplicationChooseListener. Callers build a list of LabeledIntent entries with the
 * static addApplicationToList and fillApplicationListFromIntent helpers, pass it to a constructor,
 * and register a listener. __init__ wraps each entry in an _ApplicationItem, can append the Play
 * Store, and binds the items to a two-row horizontal grid through _Adapter. A tile click and a
 * dismissal both go through onApplicationItemClicked, whose isListenerInvoked flag makes the
 * listener fire at most once per dialog.
 */
package com.garmeza.mobilauto;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class ChooserDialog extends BottomSheetDialog {
	/**
	 * packageName is null and both flags are false when the dialog closes without a tile being
	 * picked; isPlayStore is true only for the Play Store entry that the dialog appends itself.
	 */
	public static interface IApplicationChooseListener {
		public abstract void onApplicationChosen(String packageName, boolean isPlayStore, boolean rememberChoice);
	}

	private static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

	private IApplicationChooseListener applicationChooseListener = null;

	private CheckBox checkBoxRememberChoice = null;

	/**
	 * Set by the first call to onApplicationItemClicked, so the dismiss that follows a tile click
	 * cannot report a second, empty choice.
	 */
	private boolean isListenerInvoked = false;

	public static List<LabeledIntent> addApplicationToList(List<LabeledIntent> applicationList, ApplicationInfo appInfo) {
		return addApplicationToList(applicationList, appInfo, false);
	}

	public static List<LabeledIntent> addApplicationToList(List<LabeledIntent> applicationList, ActivityInfo activityInfo) {
		return addApplicationToList(applicationList, getLabeledIntent(activityInfo));
	}

	/**
	 * With checkIfAppInstalled true, an app that PlatformUtilities reports as not installed is
	 * silently left out and the list comes back unchanged.
	 */
	public static List<LabeledIntent> addApplicationToList(List<LabeledIntent> applicationList, ApplicationInfo appInfo, boolean checkIfAppInstalled) {
		return addApplicationToList(applicationList, getLabeledIntent(appInfo, checkIfAppInstalled));
	}

	public static List<LabeledIntent> addApplicationToList(List<LabeledIntent> applicationList, ResolveInfo resInfo) {
		return addApplicationToList(applicationList, getLabeledIntent(resInfo));
	}

	private static LabeledIntent getLabeledIntent(ActivityInfo activityInfo) {
		return getLabeledIntent((activityInfo == null ? null : activityInfo.applicationInfo));
	}

	private static LabeledIntent getLabeledIntent(ApplicationInfo appInfo) {
		return getLabeledIntent(appInfo, false);
	}

	/**
	 * Returns null when appInfo is null, when the install check is requested and fails, or when
	 * the package name is empty; otherwise the label and icon resource ids are kept for loading
	 * later.
	 */
	private static LabeledIntent getLabeledIntent(ApplicationInfo appInfo, boolean checkIfAppInstalled) {
		if ((appInfo != null) && (!checkIfAppInstalled || PlatformUtilities.isApplicationInstalled(appInfo))) {
			String packageName = appInfo.packageName;
			if (!Utilities.isStringEmpty(packageName, false)) {
				return (new LabeledIntent(packageName, appInfo.labelRes, appInfo.icon));
			}
		}
		return (null);
	}

	private static LabeledIntent getLabeledIntent(ResolveInfo resInfo) {
		return getLabeledIntent((resInfo == null ? null : resInfo.activityInfo));
	}

	/**
	 * The list is created lazily: a null list stays null until the first non-null entry arrives,
	 * so callers must keep the returned reference.
	 */
	public static List<LabeledIntent> addApplicationToList(List<LabeledIntent> applicationList, LabeledIntent application) {
		if (application != null) {
			if (applicationList == null) {
				applicationList = new ArrayList<LabeledIntent>();
			}
			applicationList.add(application);
		}
		return (applicationList);
	}

	/**
	 * Adds one entry per resolved activity with no de-duplication, so two matching activities in
	 * one app give two tiles. Example: a null list and an intent that resolves to three activities
	 * return a new three-item list.
	 */
	public static List<LabeledIntent> fillApplicationListFromIntent(Context context, List<LabeledIntent> applicationList, Intent intent) {
		if (intent != null) {
			List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
			if (resInfoList != null) {
				for (ResolveInfo resInfo : resInfoList) {
					applicationList = addApplicationToList(applicationList, resInfo);
				}
			}
		}
		return (applicationList);
	}

	/**
	 * This form shows the remember-my-choice checkbox and does not add the Play Store.
	 */
	public ChooserDialog(Context context, String title, List<LabeledIntent> applicationList) {
		super(context);
		__init__(context, title, applicationList);
	}

	public ChooserDialog(Context context, String title, List<LabeledIntent> applicationList, boolean showRememberMyChoice) {
		super(context);
		__init__(context, title, applicationList, showRememberMyChoice, false);
	}

	public ChooserDialog(Context context, String title, List<LabeledIntent> applicationList, boolean showRememberMyChoice, boolean addPlayStore) {
		super(context);
		__init__(context, title, applicationList, showRememberMyChoice, addPlayStore);
	}

	public void setApplicationChooseListener(IApplicationChooseListener applicationChooseListener) {
		this.applicationChooseListener = applicationChooseListener;
	}

	private List<_ApplicationItem> addApplicationItemToList(List<_ApplicationItem> applicationList, ApplicationInfo appInfo) {
		return addApplicationItemToList(applicationList, getLabeledIntent(appInfo));
	}

	private List<_ApplicationItem> addApplicationItemToList(List<_ApplicationItem> applicationList, ActivityInfo activityInfo) {
		return addApplicationItemToList(applicationList, getLabeledIntent(activityInfo));
	}

	private List<_ApplicationItem> addApplicationItemToList(List<_ApplicationItem> applicationList, ApplicationInfo appInfo, boolean checkIfAppInstalled) {
		return addApplicationItemToList(applicationList, getLabeledIntent(appInfo, checkIfAppInstalled));
	}

	private List<_ApplicationItem> addApplicationItemToList(List<_ApplicationItem> applicationList, ResolveInfo resInfo) {
		return addApplicationItemToList(applicationList, getLabeledIntent(resInfo));
	}

	/**
	 * Flattens the caller's list in order; a null source list leaves applicationList unchanged,
	 * possibly still null.
	 */
	private List<_ApplicationItem> addApplicationItemToList(List<_ApplicationItem> applicationList, List<LabeledIntent> application) {
		if (application != null) {
			for (LabeledIntent item : application) {
				applicationList = addApplicationItemToList(applicationList, item);
			}
		}
		return (applicationList);
	}

	private List<_ApplicationItem> addApplicationItemToList(List<_ApplicationItem> applicationList, LabeledIntent application) {
		return (addApplicationItemToList(applicationList, application, false));
	}

	private List<_ApplicationItem> addApplicationItemToList(List<_ApplicationItem> applicationList, LabeledIntent application, boolean isPlayStore) {
		if (application != null) {
			if (applicationList == null) {
				applicationList = new ArrayList<_ApplicationItem>();
			}
			applicationList.add(new _ApplicationItem(application, isPlayStore));
		}
		return (applicationList);
	}

	private void __init__(Context context, String title, List<LabeledIntent> applicationList) {
		__init__(context, title, applicationList, true);
	}

	private void __init__(Context context, String title, List<LabeledIntent> applicationList, boolean showRememberMyChoice) {
		__init__(context, title, applicationList, showRememberMyChoice, false);
	}

	/**
	 * The layout and view ids are looked up by resource name in the app's own package, so the
	 * chooser layout must define title, list and checkBox.
	 */
	private void __init__(Context context, String title, final List<LabeledIntent> _applicationList, boolean showRememberMyChoice, boolean addPlayStore) {
		final String packageName = context.getPackageName();

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Closing the sheet by back, cancel or an outside touch reports a null choice; after a
		// tile click the flag is already set, so this call only returns.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onApplicationItemClicked(null, false);
			}
		});
		setContentView(context.getResources().getIdentifier("chooser", "layout", packageName));

		((TextView)(findViewById(context.getResources().getIdentifier("title", "id", packageName)))).setText(title);

		RecyclerView listView = (RecyclerView)(findViewById(context.getResources().getIdentifier("list", "id", packageName)));

		List<_ApplicationItem> applicationList = addApplicationItemToList(null, _applicationList);
		// The Play Store goes last and only if its ApplicationInfo is found and it passes the
		// install check.
		if (addPlayStore) {
			ApplicationInfo playStoreApplicationInfo = PlatformUtilities.getApplicationInfo(context, PLAY_STORE_PACKAGE_NAME);
			if (playStoreApplicationInfo != null) {
				LabeledIntent playStoreLabeledIntent = getLabeledIntent(playStoreApplicationInfo, true);
				if (playStoreLabeledIntent != null) {
					applicationList = addApplicationItemToList(applicationList, playStoreLabeledIntent, true);
				}
			}
		}
		// Final copy so the click callback can map an adapter position back to an item.
		final List<_ApplicationItem> _applicationItemList = applicationList;

		// Two spans with horizontal orientation lay the tiles out in two rows that scroll
		// sideways.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false);
		_Adapter adapter = new _Adapter(applicationList,
				new _ItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						onApplicationItemClicked(_applicationItemList.get(position), true);
					}
				});
		listView.setAdapter(adapter);
		listView.setLayoutManager(layoutManager);

		checkBoxRememberChoice = (CheckBox)(findViewById(context.getResources().getIdentifier("checkBox", "id", packageName)));
		checkBoxRememberChoice.setText(Application.getInstance().localization_getValue("REMEMBER_MY_CHOICE"));
		// The visibility set here is read again in onApplicationItemClicked: a hidden box never
		// yields a remembered choice.
		checkBoxRememberChoice.setVisibility(!showRememberMyChoice ? View.GONE : View.VISIBLE);
	}

	/**
	 * Reports the choice and optionally closes the sheet. A null item means no choice was made.
	 */
	private void onApplicationItemClicked(_ApplicationItem applicationItem, boolean dismiss) {
		IApplicationChooseListener applicationChooseListener;
		String packageName;
		boolean isPlayStore;
		boolean rememberChoice;

		if (!isListenerInvoked) {
			isListenerInvoked = true;
			applicationChooseListener = this.applicationChooseListener;
			if (applicationChooseListener != null) {
				packageName = (applicationItem == null ? null : applicationItem.getPackageName());
				isPlayStore = (applicationItem == null ? false : applicationItem.isPlayStore());
				// True only when a real item was picked, the checkbox exists and is visible, and
				// it is checked.
				rememberChoice = (((applicationItem != null) && (checkBoxRememberChoice != null) && (checkBoxRememberChoice.getVisibility() == View.VISIBLE)) && checkBoxRememberChoice.isChecked());
				applicationChooseListener.onApplicationChosen(packageName, isPlayStore, rememberChoice);
			}
		}
		// Dismissing after the listener has run triggers the dismiss listener, which finds
		// isListenerInvoked already set and reports nothing more.
		if (dismiss) {
			dismiss();
		}
	}

	public class _ViewHolder extends RecyclerView.ViewHolder {
		private ImageView _imageView;
		private TextView _textView;

		public _ViewHolder(View itemView) {
			super(itemView);

			Context context = itemView.getContext();
			String packageName = context.getPackageName();

			_imageView = (ImageView)(itemView.findViewById(context.getResources().getIdentifier("image", "id", packageName)));
			_textView = (TextView)(itemView.findViewById(context.getResources().getIdentifier("text", "id", packageName)));
		}

		public void setImage(Drawable drawable) {
			_imageView.setImageDrawable(drawable);
		}

		public void setText(CharSequence text) {
			_textView.setText(text);
		}
	}

	/**
	 * Holds the same list that the click callback indexes, so adapter positions and list indexes
	 * match.
	 */
	private class _Adapter extends RecyclerView.Adapter<_ViewHolder> {
		private List<_ApplicationItem> dataSource;
		private _ItemClickListener itemClickListener;

		public _Adapter(List<_ApplicationItem> dataSource, _ItemClickListener clickListener) {
			this.dataSource = dataSource;
			this.itemClickListener = clickListener;
		}

		@Override
		public _ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(context.getResources().getIdentifier("chooser_item", "layout", context.getPackageName()), parent, false);
			final _ViewHolder viewHolder = new _ViewHolder(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The holder's current position is looked up at click time, not captured when
					// the view is created, so it is correct after the holder is bound to another
					// item.
					itemClickListener.onItemClick(view, viewHolder.getPosition());
				}
			});
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(_ViewHolder viewHolder, int position) {
			// The icon and label are loaded on each bind from the entry's source package through
			// the PackageManager, using the resource ids stored in the LabeledIntent.
			PackageManager packageManager = PlatformUtilities.getContext().getPackageManager();
			LabeledIntent labeledIntent = dataSource.get(position).getInternalIntent();
			viewHolder.setImage(labeledIntent.loadIcon(packageManager));
			viewHolder.setText(labeledIntent.loadLabel(packageManager));
		}

		@Override
		public int getItemCount() {
			// With no app and no Play Store the list stays null and the dialog shows no item.
			return (dataSource == null) ? 0 : dataSource.size();
		}
	}

	private class _ApplicationItem {
		private LabeledIntent intent;
		private boolean _isPlayStore;

		private _ApplicationItem(LabeledIntent intent) {
			this(intent, false);
		}

		private _ApplicationItem(LabeledIntent intent, boolean isPlayStore) {
			this.intent = intent;
			this._isPlayStore = isPlayStore;
		}

		private boolean isPlayStore() {
			return (_isPlayStore);
		}

		/**
		 * The package name of an item is the source package its LabeledIntent was built with.
		 */
		private String getPackageName() {
			return (intent == null ? null : intent.getSourcePackage());
		}

		private LabeledIntent getInternalIntent() {
			return (intent);
		}
	}

	private interface _ItemClickListener {
		public abstract void onItemClick(View view, int position);
	}
}
