/*
 * Shows a dialog with no title and a list of choices, where each row maps to a value of the enum
 * ResultType. The constructor runs in a fixed order: it sets the content view, then calls
 * init(args), then initListData, then looks up the views and binds the adapter. Because of that
 * order, a subclass must add its rows inside initListData so they exist before the adapter is
 * built. Tapping a row stores the matching enum value and dismisses the dialog. The cancel button
 * dismisses without touching the result and sets a flag, which is cleared on each show.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.adapters.DialogChoiceAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class DialogChoiceBase<ResultType extends Enum<ResultType>> extends Dialog { 
    
    private ListView _list;
    private ViewGroup _sectionButton;
  
    private Button _buttonCancel;
    
    /**
     * This initializer runs during the superclass construction, before any subclass field is set,
     * so a subclass's getDefaultResult must not read its own fields.
     */
    private ResultType _result = getDefaultResult();    
    /**
     * Parallel to _results: index i in both lists describes the same row, and addItemToListData
     * keeps them the same length.
     */
    private final ArrayList<HashMap<String, Object>> _listData = new ArrayList<HashMap<String, Object>>();
    private final ArrayList<ResultType> _results = new ArrayList<ResultType>();
    
    private boolean _cancelClicked = false;
            
    public DialogChoiceBase(Context context, Object... args) {
        super(context);

        // Window features must be requested before setContentView adds content, so this line has
        // to stay ahead of setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A colour of 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        setCancelable(true);
        setContentView(R.layout.view_dialog_choice);
        
        // Runs before initListData so that a subclass can keep the constructor arguments it needs
        // to build its rows.
        init(args);
        
        initListData();
        initChildren();
    }

    protected abstract ResultType getDefaultResult();
    
    protected void init(Object... args) {}
    
    /**
     * An index at or past the end falls back to the default: with 3 rows, index 3 gives
     * getDefaultResult(). A negative index is not caught and would make get throw.
     */
    protected ResultType getResult(int itemIndex) {
        return itemIndex < _results.size() ? _results.get(itemIndex) : getDefaultResult();
    }
    
    protected abstract void initListData();
    
    /**
     * Passes 0 as the image value.
     */
    protected void addItemToListData(ResultType result, String title, String summary) {
        addItemToListData(result, title, summary, 0);
    }
    
    protected void addItemToListData(ResultType result, String title, String summary, int image) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        
        item.put("title", title);
        item.put("summary", summary);
        item.put("image", image);
                
        _listData.add(item);
        _results.add(result);
    }
    
    private void initChildren() {
        _buttonCancel = (Button)findViewById(R.id.view_dialog_choice_button_cancel);
        _sectionButton = (ViewGroup)findViewById(R.id.view_dialog_choice_section_button);
        _list = (ListView)findViewById(R.id.view_dialog_choice_list);
        
        initList();        
        initActionListeners();
    }
    
    private void initList() {
        if(_list == null) {
            assert(false);
        }
        else {
            SimpleAdapter adapter = new DialogChoiceAdapter(getContext(), _listData);
            
            _list.setAdapter(adapter);
        }
    }
    
    
    private void initActionListeners() {
        _buttonCancel.setOnClickListener(new OnButtonCancelClickListener());
        _list.setOnItemClickListener(new OnChoiceClickedListener());
    }
    
    protected void setResult(ResultType result) {
        _result = result;
    }
    
    /**
     * GONE, unlike INVISIBLE, also gives up the section's space in the layout.
     */
    public void showButtonSection(boolean show) {
        if(show) _sectionButton.setVisibility(View.VISIBLE);
        else _sectionButton.setVisibility(View.GONE);
    }
    
    public boolean isCancelClicked() {
        return _cancelClicked;
    }
    
    /* (non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        // The flag only describes the latest showing, so a reused dialog does not report an
        // earlier cancel.
        _cancelClicked = false;
        super.show();
    }
    
    /**
     * Dismisses without changing _result, so getResult still returns whatever was last set.
     */
    protected void onCancelClicked() {
        _cancelClicked = true;
        DialogChoiceBase.this.dismiss();
    }
    
    public ResultType getResult() {
    	return _result;
    }
    
    /**
     * show() does not reset _result, so a caller reusing the dialog calls this to avoid reading
     * the previous choice.
     */
    public void resetResult() {
        _result = getDefaultResult();
    }
            
    private class OnChoiceClickedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
            // Positions past the data get the default result, the same rule getResult(int)
            // applies.
            if(pos >= _listData.size())
                _result = getDefaultResult();
            else {
                _result = getResult(pos);
            }
            DialogChoiceBase.this.dismiss();
        }
    }
        
    private class OnButtonCancelClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            onCancelClicked();
        }
    }
    
}
