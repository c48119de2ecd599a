/*
 * Keeps the account and broadcast options in a record store and shows them as an editable form.
 * The constructor loads the stored values. ensureFocus builds nickname, password and title rows,
 * two checkbox rows and accept/cancel buttons. Accept (action 7) reads the rows back by position,
 * saves them and closes the screen; cancel (action 8) closes it without saving. saveConfig and
 * loadConfig share one field order in a single record.
 */
package App;

import unnamed.Icon;
import unnamed.MainMenu;
import unnamed.Menu;
import unnamed.SimpleTextInput;
import unnamed.TextInput;
import unnamed.WidgetList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Settings extends MainMenu {

    
    /**
     * Values read by loadConfig or defaulted by DefaultValues; the form copies them into its
     * widgets and saveConfig refreshes them from the form.
     */
    public String _cfgUser,_cfgPass ;

    public String _cfgTitle ;
        
    public boolean
    
     _cfgFriendOnly,
    _cfgAudio,
    
    _cfgPlayer,
    _cfgDeleteF;

    

    private Icon _imgSetting;

    private Icon _chkFO;
    
    private Icon _chkDF;

    private Icon _chkPL;

    WidgetList list;

    /**
     * Loading here makes the stored values available before the form is first built.
     */
    public Settings() {
        title = "Settings";
        _imgSetting = new Icon(0, "/backgrset.png");
        loadConfig();
    }

    public void ensureFocus() {
        showBack = false;


        list = createList();
        addChild(list);

        Menu editItem = createItem();

        TextInput text = new TextInput(Core.smallFont,false,false);
        
        text.x = 4;
        text.height = itemSkin.image.sheetHeight;
        editItem.addItem(text);



        String cap = "Nickname:";

        text.setText(cap);

    // Every label gets the width of "Password:" plus 4 so the three edit fields line up; each
    // field takes the rest of the list width, less 8 and the label's x of 4.
    int aWidth = Core.smallFont.stringWidth("Password:")+4;
    
text.width=aWidth;
        SimpleTextInput _edUserName = new SimpleTextInput();

        
        _edUserName.width = list.width - aWidth -8- text.x;
        _edUserName.x = 0;
        _edUserName.height = itemSkin.image.sheetHeight;
       _edUserName.setText(_cfgUser);


                               
                                
        editItem.addItem(_edUserName);

        list.addItem(editItem);

        // The password and title rows copy the nickname row, so they keep its label width and
        // field size and only their texts change.
        editItem = (Menu) editItem.copy();
        ((TextInput) editItem.items.elementAt(0)).setText("Password:");
        ((TextInput) editItem.items.elementAt(1)).setText(_cfgPass);

        list.addItem(editItem);

        editItem = (Menu) editItem.copy();
        ((TextInput) editItem.items.elementAt(0)).setText("Title:");
        ((TextInput) editItem.items.elementAt(1)).setText(_cfgTitle);

        list.addItem(editItem);

        // Checkbox rows copy an edit row for its size, then replace its widgets with a checkbox
        // icon and a label.
        TextInput combotext=new TextInput(Core.smallFont,false,false);
        combotext.width = editItem.width;
        combotext.height = editItem.height;
        combotext.setText("Friends only");
        combotext.alignment=20;

        Menu item = (Menu) editItem.copy();
        item.items.removeAllElements();
        _chkFO = new Icon(1, "/checkbox");
        item.addItem(_chkFO);
        item.addItem(combotext);
       
        item.wrap = true;
        // Both the icon and the row start in the stored state; saveConfig later reads the icon's
        // checked flag.
        _chkFO.checked = item.checked = _cfgFriendOnly;

        list.addItem(item);


        combotext = (TextInput)combotext.copy();
        combotext.setText("Delete file at the end");
        
        
        item = (Menu) editItem.copy();
        item.items.removeAllElements();

       _chkDF = new Icon(1, "/checkbox");
        item.addItem(_chkDF);
        item.addItem(combotext);
        
        item.wrap = true;
        _chkDF.checked = item.checked = _cfgDeleteF;
        
        list.addItem(item);

        item = createAcceptButton();
        item.y = 30;
        item.wrap = true;
        item.actionId = 7;
        item.advancesY = false;
        list.addItem(item);


        Menu canc = createCancelButton();
        canc.y = 30;
        canc.wrap = true;
        canc.actionId = 8;
        list.addItem(canc);

      
    }

    /**
     * Actions 7 and 8 both close the screen, and 7 saves first; super.handleAction runs after the
     * switch for every action.
     */
    public void handleAction(int action) {

        switch (action) {

        case 7:
            saveConfig();
            showBack = true;
            Core.screenManager.popScreen();
            break;
         
         
        case 8:
            Core.screenManager.popScreen();
            showBack = true;
            break;
        }
        super.handleAction(action);
    }

    public void updateChildren() {

        // Key code -8 closes the screen without saving.
        if (Core.keyCode == -8) {
            Core.screenManager.popScreen();
        }

        


        super.updateChildren();
    }




    /**
     * Reads the form back by row position, so rows 0 to 4 must stay in the order ensureFocus adds
     * them. It writes three strings and four booleans in a fixed order into the store's first
     * record, or adds one if none exists. Store and I/O errors are ignored, and the store is
     * always closed.
     */
    private void saveConfig() {
        RecordStore rs = null;
        try {
        	Menu lstitem=(Menu)list.items.elementAt(0);
        	TextInput edit= (TextInput)lstitem.items.elementAt(1);
            _cfgUser = new String(edit.text,0,edit.length);

            lstitem=(Menu)list.items.elementAt(1);
            edit= (TextInput)lstitem.items.elementAt(1);
            _cfgPass = new String(edit.text,0,edit.length);
            
            lstitem=(Menu)list.items.elementAt(2);
            edit= (TextInput)lstitem.items.elementAt(1);
            _cfgTitle = new String(edit.text,0,edit.length);

            
            // Rows 3 and 4 are checkbox rows; the flags come from the checkbox icons.
            lstitem=(Menu)list.items.elementAt(3);
            edit= (TextInput)lstitem.items.elementAt(1);
            _cfgFriendOnly = _chkFO.checked;
            
            lstitem=(Menu)list.items.elementAt(4);
            edit= (TextInput)lstitem.items.elementAt(1);
            _cfgDeleteF = _chkDF.checked;



            ByteArrayOutputStream buf = new ByteArrayOutputStream(256);
            DataOutputStream dat = new DataOutputStream(buf);
            
            // Null strings are written as empty because writeUTF cannot take null.
            dat.writeUTF(_cfgUser == null ? "" : _cfgUser);
            dat.writeUTF(_cfgPass == null ? "" : _cfgPass);
            dat.writeUTF(_cfgTitle == null ? "" : _cfgTitle);
            dat.writeBoolean(_cfgFriendOnly);
            // _cfgAudio and _cfgPlayer have no widget here and are written back as loaded.
            dat.writeBoolean(_cfgAudio);
            dat.writeBoolean(_cfgPlayer);
            dat.writeBoolean(_cfgDeleteF);
            
            dat.close();
            byte[] cfg = buf.toByteArray();
            rs = RecordStore.openRecordStore("n2f.cfg", true);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            if (e.hasNextElement()) {
                rs.setRecord(e.nextRecordId(), cfg, 0, cfg.length);
            } else {
                rs.addRecord(cfg, 0, cfg.length);
            }
        } catch (RecordStoreNotFoundException ex) {
        } catch (RecordStoreException ex) {
        } catch (IOException ex) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex2) {
                }
            }
        }
    }

    /**
     * Reads the first record in the same order saveConfig writes it. A missing store, store error
     * or short record falls back to DefaultValues. An existing store with no record leaves the
     * fields at their Java defaults: null strings and false flags.
     */
    public void loadConfig() {
        RecordStore rs = null;
        try 
        {
            rs = RecordStore.openRecordStore("n2f.cfg", false);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            if (e.hasNextElement()) 
            {
                byte[] cfg = rs.getRecord(e.nextRecordId());
                ByteArrayInputStream buf = new ByteArrayInputStream(cfg);
                DataInputStream dat = new DataInputStream(buf);
                _cfgUser = dat.readUTF();
                if (_cfgUser.length() < 1) _cfgUser = "";
                _cfgPass = dat.readUTF();
                if (_cfgPass.length() < 1) _cfgPass = "";
                 _cfgTitle = dat.readUTF();
                if (_cfgTitle.length() < 1) _cfgTitle = "";
                _cfgFriendOnly = dat.readBoolean();
                _cfgAudio = dat.readBoolean();
                _cfgPlayer = dat.readBoolean();
                _cfgDeleteF = dat.readBoolean();
   
            }
        } catch (RecordStoreNotFoundException ex) {
            DefaultValues();
         } catch (RecordStoreException ex) {
            DefaultValues();
        } catch (IOException ex) {
            DefaultValues();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex2) {
                }
            }
        }
    }

    /**
     * Defaults used when nothing can be read: empty strings, friends-only off, audio on, player
     * off, delete after broadcast on.
     */
    private void DefaultValues() 
    {
        _cfgUser=_cfgPass=_cfgTitle="";
        _cfgFriendOnly = false;
        _cfgAudio = true;
        _cfgPlayer = false;
        _cfgDeleteF = true;
    }

    /**
     * Draws the background image centred before the form widgets so they paint over it.
     */
    public void paintChildren() {

        _imgSetting.paint(Core.SCREEN_WIDTH / 2 - _imgSetting.width / 2,
                Core.SCREEN_HEIGHT / 2 - _imgSetting.height / 2);

        super.paintChildren();
    }
}
