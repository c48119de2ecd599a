package App;

import gui.GUIImage;
import gui.GUIList;
import gui.GUIListItem;
import gui.GUIText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Settings extends CommonScreen {

    
    public String _cfgUser,_cfgPass ;

    public String _cfgTitle ;
        
    public boolean
    
     _cfgFriendOnly,
    _cfgAudio,
    
    _cfgPlayer,
    _cfgDeleteF;

    

    private GUIImage _imgSetting;

    private GUIImage _chkFO;
    
    private GUIImage _chkDF;

    private GUIImage _chkPL;

    GUIList list;

    public Settings() {
        screenName = "Settings";
        _imgSetting = new GUIImage(0, "/backgrset.png");
        loadConfig();
    }

    public void onShow() {
        drawBack = false;


        list = createList();
        addControl(list);

        GUIListItem editItem = createItem();

        GUIText text = new GUIText(Core.smallFont,false,false);
        
        text.x = 4;
        text.dy = itemSkin.sprite.spr_FrameHeight;
        editItem.addItem(text);



        String cap = "Nickname:";

        text.setText(cap);

    int aWidth = Core.smallFont.stringWidth("Password:")+4;
    
text.dx=aWidth;
        CommonEdit _edUserName = new CommonEdit();

        
        _edUserName.dx = list.dx - aWidth -8- text.x;
        _edUserName.x = 0;
        _edUserName.dy = itemSkin.sprite.spr_FrameHeight;
       _edUserName.setText(_cfgUser);


                               
                                
        editItem.addItem(_edUserName);

        list.addItem(editItem);

        editItem = (GUIListItem) editItem.clone();
        ((GUIText) editItem.items.elementAt(0)).setText("Password:");
        ((GUIText) editItem.items.elementAt(1)).setText(_cfgPass);

        list.addItem(editItem);

        editItem = (GUIListItem) editItem.clone();
        ((GUIText) editItem.items.elementAt(0)).setText("Title:");
        ((GUIText) editItem.items.elementAt(1)).setText(_cfgTitle);

        list.addItem(editItem);

        GUIText combotext=new GUIText(Core.smallFont,false,false);
        combotext.dx = editItem.dx;
        combotext.dy = editItem.dy;
        combotext.setText("Friends only");
        combotext.anchor=20;

        GUIListItem item = (GUIListItem) editItem.clone();
        item.items.removeAllElements();
        _chkFO = new GUIImage(1, "/checkbox");
        item.addItem(_chkFO);
        item.addItem(combotext);
       
        item.isCheckbox = true;
        _chkFO.isChecked = item.isChecked = _cfgFriendOnly;

        list.addItem(item);


        combotext = (GUIText)combotext.clone();
        combotext.setText("Delete file at the end");
        
        
        item = (GUIListItem) editItem.clone();
        item.items.removeAllElements();

       _chkDF = new GUIImage(1, "/checkbox");
        item.addItem(_chkDF);
        item.addItem(combotext);
        
        item.isCheckbox = true;
        _chkDF.isChecked = item.isChecked = _cfgDeleteF;
        
        list.addItem(item);

        item = createItemAccept();
        item.y = 30;
        item.isCheckbox = true;
        item.clickAction = 7;
        item.bOffsetY = false;
        list.addItem(item);


        GUIListItem canc = createItemCancel();
        canc.y = 30;
        canc.isCheckbox = true;
        canc.clickAction = 8;
        list.addItem(canc);

      
    }

    public void onAction(int action) {

        switch (action) {

        case 7:
            saveConfig();
            drawBack = true;
            Core.screenManager.backScreen();
            break;
         
         
        case 8:
            Core.screenManager.backScreen();
            drawBack = true;
            break;
        }
        super.onAction(action);
    }

    public void update() {

        if (Core.keyCode == -8) {
            Core.screenManager.backScreen();
        }

        


        super.update();
    }




    private void saveConfig() {
        RecordStore rs = null;
        try {
        	GUIListItem lstitem=(GUIListItem)list.items.elementAt(0);
        	GUIText edit= (GUIText)lstitem.items.elementAt(1);
            _cfgUser = new String(edit.text,0,edit.textLen);

            lstitem=(GUIListItem)list.items.elementAt(1);
            edit= (GUIText)lstitem.items.elementAt(1);
            _cfgPass = new String(edit.text,0,edit.textLen);
            
            lstitem=(GUIListItem)list.items.elementAt(2);
            edit= (GUIText)lstitem.items.elementAt(1);
            _cfgTitle = new String(edit.text,0,edit.textLen);

            
            lstitem=(GUIListItem)list.items.elementAt(3);
            edit= (GUIText)lstitem.items.elementAt(1);
            _cfgFriendOnly = _chkFO.isChecked;
            
            lstitem=(GUIListItem)list.items.elementAt(4);
            edit= (GUIText)lstitem.items.elementAt(1);
            _cfgDeleteF = _chkDF.isChecked;



            ByteArrayOutputStream buf = new ByteArrayOutputStream(256);
            DataOutputStream dat = new DataOutputStream(buf);
            
            dat.writeUTF(_cfgUser == null ? "" : _cfgUser);
            dat.writeUTF(_cfgPass == null ? "" : _cfgPass);
            dat.writeUTF(_cfgTitle == null ? "" : _cfgTitle);
            dat.writeBoolean(_cfgFriendOnly);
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

    private void DefaultValues() 
    {
        _cfgUser=_cfgPass=_cfgTitle="";
        _cfgFriendOnly = false;
        _cfgAudio = true;
        _cfgPlayer = false;
        _cfgDeleteF = true;
    }

    public void drawBody() {

        _imgSetting.render(Core.SCREEN_WIDTH / 2 - _imgSetting.dx / 2,
                Core.SCREEN_HEIGHT / 2 - _imgSetting.dy / 2);

        super.drawBody();
    }
}
