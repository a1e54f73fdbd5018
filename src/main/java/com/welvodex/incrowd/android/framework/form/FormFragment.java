/*
 * Hosts a form inside a content fragment: setFormItem takes a root section item, wraps it with the
 * row resolver and this fragment in a FormContainerBridge, and hands that to the FormContainerView
 * found in the layout. The container reports section changes and row clicks back here, and date
 * and options rows open picker dialogs bound to the clicked row. Back presses pop the current
 * subsection only when it validates; otherwise a confirmation dialog decides. Form values can be
 * written to, read from or deleted as serialized FormValuesMap files in a forms folder under the
 * app's files directory, which needs a form to be set first.
 */
package com.welvodex.incrowd.android.framework.form;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.FileUtils;
import com.welvodex.android.cdac.utils.IOUtils;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.form.item.SectionFormItem;
import com.welvodex.incrowd.android.framework.form.row.BaseFormRow;
import com.welvodex.incrowd.android.framework.form.row.CheckFormRow;
import com.welvodex.incrowd.android.framework.form.row.DateFormRow;
import com.welvodex.incrowd.android.framework.form.row.FormRow;
import com.welvodex.incrowd.android.framework.form.row.MultilineFormRow;
import com.welvodex.incrowd.android.framework.form.row.NumberFormRow;
import com.welvodex.incrowd.android.framework.form.row.OptionsFormRow;
import com.welvodex.incrowd.android.framework.form.row.SectionFormRow;
import com.welvodex.incrowd.android.framework.form.row.TextFormRow;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.dialogs.DateSelectDialogFragment;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.welvodex.incrowd.android.framework.fragment.dialogs.OptionsDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FormFragment extends ContentFragment implements FormContainerView.FormContainerListener{
	
	protected static final String TAG = "FormFragment";
	
	private SectionFormItem mRootFormItem = null;
	private FormContainerView mContainerView = null;
	/**
	 * Maps item type strings to row classes; every bridge built in reloadUI gets this same
	 * resolver, filled in onCreate and by any later registerRowType calls.
	 */
	private FormRowResolver mRowResovler = new FormRowResolver();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// The resolver's constructor already registers type_unknown, so this puts the same class
		// under the same key again.
		registerRowType("type_unknown", BaseFormRow.class);
		registerRowType("checkbox", CheckFormRow.class);
		registerRowType("date", DateFormRow.class);
		registerRowType("multiline", MultilineFormRow.class);
		registerRowType("number", NumberFormRow.class);
		registerRowType("options", OptionsFormRow.class);
		registerRowType("section", SectionFormRow.class);
		registerRowType("text", TextFormRow.class);
	}
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The layout must contain a FormContainerView with id lib_form_container, and this
		// fragment listens to it for section and row events.
		mContainerView = (FormContainerView) view.findViewById(R.id.lib_form_container);
		mContainerView.setContainerListener(this);
		if(mContainerView == null) 
		{
			throw new RuntimeException("Container view not set!");
		}		
	}
	
	@Override
	public boolean onBackItemSelected() 
	{	
		return handleBackAction();
	}
	
	@Override
	public boolean onBackPressed() 
	{
		return handleBackAction();
	}	
	
	/**
	 * Returns true when the back event is consumed: the pop's own result after a valid subsection,
	 * or true while the validation dialog is shown. Returns false at the root, where no subsection
	 * can be popped, so the caller handles back normally.
	 */
	protected boolean handleBackAction() 
	{
		boolean result = true;
		
		//Check if we can pop
		if(true == mContainerView.canPopSubSection())
		{
			//do not pop yet if the subsction can not be validated!
			SectionFormItem currentSection = mContainerView.getCurrentSection();
			if(true == currentSection.isValid()) 
			{
				result = mContainerView.popSubSection(true);
			}
			else
			{
				closeSubSectionWithValidationFailure();
			}
		}
		else 
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Asks the user whether to leave a subsection whose values fail validation; only the positive
	 * button pops it, and any other answer keeps the user in the section.
	 */
	protected void closeSubSectionWithValidationFailure() 
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if(DialogInterface.BUTTON_POSITIVE == which) 
				{
					mContainerView.popSubSection(true);
				}				
			}			
		};		
		
		DialogFragment dialog = GenericDialogFragment.newDialog(
				listener, 
				getString(R.string.form_validation_failed_dialog_title), 
				getString(R.string.form_validation_failed_dialog_message)
				, R.string.form_validation_failed_dialog_ok
				, R.string.form_validation_failed_dialog_no);
		dialog.show(getFragmentManager(), "DateSelectDialogFragment");
	}
	
	@Override
	public String getTitle() 
	{
		return "Form title...";
	}

	/**
	 * A null item is ignored, leaving the previous form and UI in place.
	 */
	protected void setFormItem(SectionFormItem item) 
	{
		if(null != item) 
		{
			mRootFormItem = item;
			reloadUI();
		}		
	}
	
	protected SectionFormItem getFormItem() 
	{
		return mRootFormItem;
	}
	
	/**
	 * Rebuilds the whole container from the root item on each call and replaces any earlier
	 * bridge. With no root item it only logs: the exception is thrown and caught at once so the
	 * log carries a stack trace.
	 */
	void reloadUI() 
	{		
		if(null != mRootFormItem) 
		{
			FormContainerBridge adapter = new FormContainerBridge(mRootFormItem, mRowResovler, this);
			mContainerView.setContainerBridge(adapter);
			
			setFragmentTitle(mRootFormItem.getTitle());
		}
		else 
		{
			try 
			{
				throw new Exception("buildFormUI() show empty / loading view!");
			} 
			catch (Exception e) 
			{
				DLog.e(TAG, "buildFormUI()", e);
			}			
		}		
	}
	
	protected void registerRowType(String type, Class<? extends FormRow> rowClazz) {
		mRowResovler.registerRowForItemType(type, rowClazz);
	}
	
	//region FormContainerView.FormContainerListener
	@Override
	public void onSectionChanged(FormSectionView newSectionView) 
	{
		// The title follows the section now shown, read from that section view's adapter.
		setFragmentTitle(newSectionView.getAdapter().getSectionItem().getTitle());
	}
	
	@Override
	public void onRowClicked(FormSectionView sectionView,FormRow row) 
	{
		// Dispatch goes by the item type string, and the casts rely on date and options being
		// mapped to DateFormRow and OptionsFormRow as onCreate registers them; clicks on other
		// types are ignored here.
		if(true == "date".equals(row.getItem().getType())) {
			onDateRowClicked((DateFormRow)row);
		}
		else if(true == "options".equals(row.getItem().getType())) {
			onOptionsRowClicked((OptionsFormRow)row);
		}
	}
	//endregion
	
	void onDateRowClicked(DateFormRow row) {
		// The dialog receives the row itself along with the row's current date.
		DateSelectDialogFragment dialog = DateSelectDialogFragment.newDialog(row, row.getCurrentDate());
		dialog.show(getFragmentManager(), "DateSelectDialogFragment");
	}
	
	void onOptionsRowClicked(OptionsFormRow row) {
		OptionsDialogFragment dialog = OptionsDialogFragment.newDialog(row, row.getItem().getTitle(), row.getOptions());
		dialog.show(getFragmentManager(), "OptionsDialogFragment");
	}
	
	/**
	 * Clears the in-memory values first, then deletes the saved file only if it is a regular file.
	 * Unlike save and load, this needs a form already set, since getFormItem() is used without a
	 * check.
	 */
	protected void clearFormValues(String filename) 
	{
		getFormItem().clearValue();
		
		File savedValues = new File(getFormsDirectory(), filename);
		if((true == savedValues.exists()) 
				&& (true == savedValues.isFile())) {
			FileUtils.delete(savedValues);
		}
	}
	
	/**
	 * Writes the root section's values as one serialized FormValuesMap and overwrites any existing
	 * file. A directory at that path, or an IOException, is only logged, so callers get no failure
	 * signal.
	 */
	protected void saveFormValues(String filename) 
	{
		if(null == getFormItem()) 
		{
			DLog.w(TAG, getClass().getSimpleName() + ".saveFormValues() No form set!");
		}
		else 
		{
			File file = new File(getFormsDirectory(), filename);
			if((true == file.exists()) &&(false == file.isFile())) 
			{
				DLog.w(TAG, getClass().getSimpleName() + ".saveFormValues() '" + file + "' is not a file!");
			}
			else 
			{
				FormValuesMap mapToSave = getFormItem().saveSectionValue();
				
				ObjectOutputStream os = null;
				FileOutputStream fos = null;				
				
				try 
				{
					fos = new FileOutputStream(file);
					os = new ObjectOutputStream(fos);
					os.writeObject(mapToSave);
				}
				catch (IOException e) 
				{
					DLog.e(TAG, getClass().getSimpleName() + ".saveFormValues() IOException", e);
				}
				finally 
				{
					// Closing the object stream also closes the underlying file stream; closing
					// fos as well covers the case where building the ObjectOutputStream failed.
					IOUtils.closeSilently(os);
					IOUtils.closeSilently(fos);
				}
			}			
		}		
	}
	
	/**
	 * Mirrors saveFormValues: it reads one FormValuesMap and applies it to the root section only
	 * if reading succeeded. Missing files, non-files and read or class errors are logged and leave
	 * the form unchanged.
	 */
	protected void loadFormValues(String filename) 
	{
		if(null == getFormItem()) 
		{
			DLog.w(TAG, getClass().getSimpleName() + ".loadFormValues() No form set!");
		}
		else 
		{
			File file = new File(getFormsDirectory(), filename);
			if(false == file.exists()) 
			{
				DLog.w(TAG, getClass().getSimpleName() + ".loadFormValues() '" + file + "' does not exist");
			}
			else if((true == file.exists()) && (false == file.isFile())) 
			{
				DLog.w(TAG, getClass().getSimpleName() + ".loadFormValues() '" + file + "' is not a file!");
			}
			else 
			{
				ObjectInputStream is = null;
				FileInputStream fis = null;
				FormValuesMap mapToLoad = null;
				
				try 
				{
					fis = new FileInputStream(file);
					is = new ObjectInputStream(fis);
					mapToLoad = (FormValuesMap)is.readObject();
				}
				catch (IOException e) 
				{
					DLog.e(TAG, getClass().getSimpleName() + ".loadFormValues()", e);
				}
				catch(ClassNotFoundException cnf) 
				{
					DLog.e(TAG, getClass().getSimpleName() + ".loadFormValues()", cnf);
				}
				finally 
				{
					IOUtils.closeSilently(is);
					IOUtils.closeSilently(fis);
				}
				
				if(null != mapToLoad)
				{
					getFormItem().loadSectionValues(mapToLoad);
				}
			}			
		}	
	}	
	
	/**
	 * Resolves <files dir>/forms and creates it on first use; this needs the fragment to be
	 * attached to an activity.
	 */
	protected File getFormsDirectory() 
	{		
		File directory = new File(getActivity().getFilesDir().getPath() + "/forms");
		if(false == directory.exists()) 
		{
			directory.mkdirs();
		}		
		return directory; 
	}	
}
