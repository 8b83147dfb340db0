/*
 * Holds the local tag names that the converter factory handles with a template converter, compared
 * ignoring case, plus the URI value the factory reports and matches in taglib directives.
 */
package jp.co.tellatro.hypas.sdk.ui.converter.jsp;

/**
 * HyPasでサポートされるタグのリスト
 * 
 */
public class HyPasTags {
	protected static final String FORM_TAG = "form";						//$NON-NLS-1$
	protected static final String MESSAGE_LARGE_TAG = "message_large";		//$NON-NLS-1$
	protected static final String MESSAGE_MEDIUM_TAG = "message_medium";	//$NON-NLS-1$
	protected static final String MESSAGE_SMALL_TAG = "message_small";		//$NON-NLS-1$
	protected static final String BUTTON_TAG = "button";					//$NON-NLS-1$
	protected static final String INPUT_TEXT_TAG = "input_text";			//$NON-NLS-1$
	protected static final String TEXT_AREA_TAG = "text_area";				//$NON-NLS-1$
	protected static final String TABLE_TAG = "table";			            //$NON-NLS-1$

	/**
	 * Returned as the factory's supported URI and paired with the uri attribute when taglib
	 * directives are removed.
	 */
	protected static final String HyPAS_URI = "HyPAS"; //$NON-NLS-1$
}
