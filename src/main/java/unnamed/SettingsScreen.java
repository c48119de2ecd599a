package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SettingsScreen extends MainMenu
{

	public String nickname;
	public String password;
	public String title2;
	public boolean friendsOnly;
	public boolean storedOption;
	public boolean storedFlag;
	public boolean deleteFile;
	private Icon background2;
	private Icon friendsCheckbox;
	private Icon deleteCheckbox;
	public WidgetList settingsList;

	public SettingsScreen()
	{
		this.title = "Settings";
		this.background2 = new Icon(0, "/backgrset.png");
		loadSettings();
	}

	public final void ensureFocus()
	{
		showBack = false;
		settingsList = MainMenu.createFooter();
		addChild(settingsList);

		Menu menu = MainMenu.createItem();
		TextInput textInput = new TextInput(GameCanvas.font, false, false);
		textInput.x = 4;
		textInput.height = MainMenu.itemSkin.image.sheetHeight;
		menu.addItem(textInput);

		textInput.setText("Nickname:");
		textInput.width = GameCanvas.font.stringWidth("Password:") + 4;
		SimpleTextInput label;
		(label = new SimpleTextInput()).width = settingsList.width - textInput.width - 8
				- textInput.x;
		label.x = 0;
		label.height = MainMenu.itemSkin.image.sheetHeight;
		label.setText(nickname);
		menu.addItem(label);
		settingsList.addItem(menu);

		menu = (Menu) menu.copy();
		((TextInput) menu.items.elementAt(0)).setText("Password:");
		((TextInput) menu.items.elementAt(1)).setText(password);
		settingsList.addItem(menu);

		menu = (Menu) menu.copy();
		((TextInput) menu.items.elementAt(0)).setText("Title:");
		((TextInput) menu.items.elementAt(1)).setText(title2);
		settingsList.addItem(menu);
		// the checkbox rows are built from copies of the title row
		final Menu titleItem = menu;

		textInput = new TextInput(GameCanvas.font, false, false);
		textInput.width = menu.width;
		textInput.height = menu.height;
		textInput.setText("Friends only");
		textInput.alignment = (Graphics.TOP | Graphics.LEFT);

		menu = (Menu) titleItem.copy();
		menu.items.removeAllElements();
		this.friendsCheckbox = new Icon(1, "/checkbox");
		menu.addItem(friendsCheckbox);
		menu.addItem(textInput);
		menu.wrap = true;
		menu.blinkState = (friendsCheckbox.blinkState = friendsOnly);
		settingsList.addItem(menu);

		textInput = (TextInput) textInput.copy();
		textInput.setText("Delete file at the end");

		menu = (Menu) titleItem.copy();
		menu.items.removeAllElements();
		this.deleteCheckbox = new Icon(1, "/checkbox");
		menu.addItem(deleteCheckbox);
		menu.addItem(textInput);
		menu.wrap = true;
		menu.blinkState = (deleteCheckbox.blinkState = deleteFile);
		settingsList.addItem(menu);

		menu = MainMenu.createAcceptButton();
		menu.y = 30;
		menu.wrap = true;
		menu.actionId = 7;
		menu.enabled = false;
		settingsList.addItem(menu);

		menu = MainMenu.createCancelButton();
		menu.y = 30;
		menu.wrap = true;
		menu.actionId = 8;
		settingsList.addItem(menu);
	}

	public final void handleAction(int actionId)
	{
		switch (actionId)
		{
		case 7:
			saveSettings();
			showBack = true;
			GameCanvas.screens.popScreen();
			break;
		case 8:
			GameCanvas.screens.popScreen();
			showBack = true;
			break;
		}
		super.handleAction(actionId);
	}

	public final void updateChildren()
	{
		if (GameCanvas.keyCode == -8)
		{
			GameCanvas.screens.popScreen();
		}
		super.updateChildren();
	}

	private void saveSettings()
	{
		RecordStore recordStore = null;
		try
		{
			Menu menu = (Menu) settingsList.items.elementAt(0);
			TextInput textInput = (TextInput) menu.items.elementAt(1);
			nickname = new String(textInput.text, 0, textInput.length);
			menu = (Menu) settingsList.items.elementAt(1);
			textInput = (TextInput) menu.items.elementAt(1);
			password = new String(textInput.text, 0, textInput.length);
			menu = (Menu) settingsList.items.elementAt(2);
			textInput = (TextInput) menu.items.elementAt(1);
			title2 = new String(textInput.text, 0, textInput.length);
			menu = (Menu) settingsList.items.elementAt(3);
			menu.items.elementAt(1);
			friendsOnly = friendsCheckbox.blinkState;
			menu = (Menu) settingsList.items.elementAt(4);
			menu.items.elementAt(1);
			deleteFile = deleteCheckbox.blinkState;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
					256);
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			dataOutputStream.writeUTF((nickname == null) ? "" : nickname);
			dataOutputStream.writeUTF((password == null) ? "" : password);
			dataOutputStream.writeUTF((title2 == null) ? "" : title2);
			dataOutputStream.writeBoolean(friendsOnly);
			dataOutputStream.writeBoolean(storedOption);
			dataOutputStream.writeBoolean(storedFlag);
			dataOutputStream.writeBoolean(deleteFile);
			dataOutputStream.close();
			byte[] array;
			final RecordEnumeration enumerateRecords;
			if ((enumerateRecords = (recordStore = RecordStore.openRecordStore(
					"n2f.cfg", true)).enumerateRecords(null, null, false))
					.hasNextElement())
			{
				recordStore.setRecord(enumerateRecords.nextRecordId(),
						array = byteArrayOutputStream.toByteArray(), 0,
						array.length);
			}
			else
			{
				recordStore.addRecord(array = byteArrayOutputStream
						.toByteArray(), 0, array.length);
			}
		}
		catch (RecordStoreNotFoundException ex)
		{
		}
		catch (RecordStoreException ex3)
		{
		}
		catch (IOException ex5)
		{
		}
		finally
		{
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (RecordStoreException ex7)
				{
				}
			}
		}
	}

	private void loadSettings()
	{
		RecordStore recordStore = null;
		try
		{
			final RecordEnumeration enumerateRecords;
			if ((enumerateRecords = (recordStore = RecordStore.openRecordStore(
					"n2f.cfg", false)).enumerateRecords(null, null, false))
					.hasNextElement())
			{
				final DataInputStream dataInputStream = new DataInputStream(
						new ByteArrayInputStream(recordStore
								.getRecord(enumerateRecords.nextRecordId())));
				if ((nickname = dataInputStream.readUTF()).length() < 1)
				{
					nickname = "";
				}
				if ((password = dataInputStream.readUTF()).length() < 1)
				{
					password = "";
				}
				if ((title2 = dataInputStream.readUTF()).length() < 1)
				{
					title2 = "";
				}
				friendsOnly = dataInputStream.readBoolean();
				storedOption = dataInputStream.readBoolean();
				storedFlag = dataInputStream.readBoolean();
				deleteFile = dataInputStream.readBoolean();
			}
		}
		catch (RecordStoreNotFoundException ex)
		{
			resetSettings();
		}
		catch (RecordStoreException ex3)
		{
			resetSettings();
		}
		catch (IOException ex5)
		{
			resetSettings();
		}
		finally
		{
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (RecordStoreException ex7)
				{
				}
			}
		}
	}

	private void resetSettings()
	{
		nickname = "";
		password = "";
		title2 = "";
		friendsOnly = false;
		storedOption = true;
		storedFlag = false;
		deleteFile = true;
	}

	public final void paintChildren()
	{
		background2.paint(GameCanvas.screenWidth / 2 - background2.width / 2,
				GameCanvas.screenHeight / 2 - background2.height / 2);
		super.paintChildren();
	}
}
