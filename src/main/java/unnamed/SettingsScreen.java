/*
 * Settings screen that loads stored values when it is built, turns them into editable rows when
 * focused, and writes them back on accept. The fields hold the current values. ensureFocus copies
 * them into the rows, and saveSettings reads the rows back by position, so the row order built in
 * ensureFocus and the indexes read in saveSettings must stay in step. Values persist as one record
 * of three UTF strings followed by four booleans, and loadSettings falls back to defaults when the
 * store cannot be read.
 */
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
	public String broadcastTitle;
	public boolean friendsOnly;
	/**
	 * audio and player have no row on this screen; they are only loaded, reset and saved back
	 * unchanged.
	 */
	public boolean audio;
	public boolean player;
	public boolean deleteFile;
	private Icon backgroundImage;
	private Icon friendsCheckbox;
	private Icon deleteCheckbox;
	public WidgetList settingsList;

	public SettingsScreen()
	{
		this.title = "Settings";
		this.backgroundImage = new Icon(0, "/backgrset.png");
		// The fields are filled here, before ensureFocus copies them into the rows.
		loadSettings();
	}

	public final void ensureFocus()
	{
		showBack = false;
		settingsList = MainMenu.createList();
		addChild(settingsList);

		Menu menu = MainMenu.createItem();
		TextInput textInput = new TextInput(GameCanvas.font, false, false);
		textInput.x = 4;
		textInput.height = MainMenu.itemSkin.image.sheetHeight;
		menu.addItem(textInput);

		textInput.setText("Nickname:");
		// The label column is as wide as "Password:" plus 4 pixels, so all three labels line up.
		// The input field takes the rest of the list width, minus margins.
		textInput.width = GameCanvas.font.stringWidth("Password:") + 4;
		SimpleTextInput nicknameField;
		(nicknameField = new SimpleTextInput()).width = settingsList.width - textInput.width - 8
				- textInput.x;
		nicknameField.x = 0;
		nicknameField.height = MainMenu.itemSkin.image.sheetHeight;
		nicknameField.setText(nickname);
		menu.addItem(nicknameField);
		settingsList.addItem(menu);

		// Each text row is a copy of the previous one with its label and value replaced. Element 0
		// is the label and element 1 is the input that saveSettings reads.
		menu = (Menu) menu.copy();
		((TextInput) menu.items.elementAt(0)).setText("Password:");
		((TextInput) menu.items.elementAt(1)).setText(password);
		settingsList.addItem(menu);

		menu = (Menu) menu.copy();
		((TextInput) menu.items.elementAt(0)).setText("Title:");
		((TextInput) menu.items.elementAt(1)).setText(broadcastTitle);
		settingsList.addItem(menu);
		// the checkbox rows are built from copies of the title row
		final Menu titleItem = menu;

		// Shared label for the checkbox rows, sized to match the title row.
		textInput = new TextInput(GameCanvas.font, false, false);
		textInput.width = menu.width;
		textInput.height = menu.height;
		textInput.setText("Friends only");
		textInput.alignment = (Graphics.TOP | Graphics.LEFT);

		menu = (Menu) titleItem.copy();
		// Keeps the title row's layout but replaces its contents with a checkbox icon and a label.
		menu.items.removeAllElements();
		this.friendsCheckbox = new Icon(1, "/checkbox");
		menu.addItem(friendsCheckbox);
		menu.addItem(textInput);
		menu.wrap = true;
		// The row and its checkbox both start from the stored flag, but saveSettings reads only
		// the checkbox.
		menu.checked = (friendsCheckbox.checked = friendsOnly);
		settingsList.addItem(menu);

		textInput = (TextInput) textInput.copy();
		textInput.setText("Delete file at the end");

		menu = (Menu) titleItem.copy();
		menu.items.removeAllElements();
		this.deleteCheckbox = new Icon(1, "/checkbox");
		menu.addItem(deleteCheckbox);
		menu.addItem(textInput);
		menu.wrap = true;
		menu.checked = (deleteCheckbox.checked = deleteFile);
		settingsList.addItem(menu);

		// The accept and cancel buttons carry action ids 7 and 8 for handleAction. With advancesY
		// false on accept, WidgetList.paint draws cancel from the same vertical offset.
		menu = MainMenu.createAcceptButton();
		menu.y = 30;
		menu.wrap = true;
		menu.actionId = 7;
		menu.advancesY = false;
		settingsList.addItem(menu);

		menu = MainMenu.createCancelButton();
		menu.y = 30;
		menu.wrap = true;
		menu.actionId = 8;
		settingsList.addItem(menu);
	}

	/**
	 * Action 7 saves and then pops the screen, while action 8 pops without saving. Both restore
	 * showBack, which ensureFocus cleared, and every action also reaches the parent handler.
	 */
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
		// Key -8 leaves the screen without saving.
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
			// Rows 0 to 2 hold nickname, password and title, each with its input at element 1.
			// Each string is built from the input's char buffer up to its length.
			Menu menu = (Menu) settingsList.items.elementAt(0);
			TextInput textInput = (TextInput) menu.items.elementAt(1);
			nickname = new String(textInput.text, 0, textInput.length);
			menu = (Menu) settingsList.items.elementAt(1);
			textInput = (TextInput) menu.items.elementAt(1);
			password = new String(textInput.text, 0, textInput.length);
			menu = (Menu) settingsList.items.elementAt(2);
			textInput = (TextInput) menu.items.elementAt(1);
			broadcastTitle = new String(textInput.text, 0, textInput.length);
			friendsOnly = friendsCheckbox.checked;
			deleteFile = deleteCheckbox.checked;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
					256);
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteArrayOutputStream);
			// Null strings are stored as empty ones because writeUTF rejects null.
			dataOutputStream.writeUTF((nickname == null) ? "" : nickname);
			dataOutputStream.writeUTF((password == null) ? "" : password);
			dataOutputStream.writeUTF((broadcastTitle == null) ? "" : broadcastTitle);
			dataOutputStream.writeBoolean(friendsOnly);
			dataOutputStream.writeBoolean(audio);
			dataOutputStream.writeBoolean(player);
			dataOutputStream.writeBoolean(deleteFile);
			dataOutputStream.close();
			byte[] array;
			final RecordEnumeration enumerateRecords;
			// Opens the store, creating it if absent. It overwrites the first record found, or
			// adds one if the store is empty, so repeated saves reuse one record. Any failure is
			// dropped, and the fields keep the new values even if nothing was stored.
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
		catch (RecordStoreException ex)
		{
		}
		catch (IOException ex)
		{
		}
		finally
		{
			// The store is closed on every path once it has been opened.
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (RecordStoreException ex)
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
			// Opens without creating, so a missing store throws and resets to defaults. An
			// existing but empty store leaves the fields at their Java defaults: null strings and
			// false flags.
			if ((enumerateRecords = (recordStore = RecordStore.openRecordStore(
					"n2f.cfg", false)).enumerateRecords(null, null, false))
					.hasNextElement())
			{
				final DataInputStream dataInputStream = new DataInputStream(
						new ByteArrayInputStream(recordStore
								.getRecord(enumerateRecords.nextRecordId())));
				// Values are read in the order saveSettings writes them. A record too short for
				// that layout raises an IOException, which resets every setting.
				if ((nickname = dataInputStream.readUTF()).length() < 1)
				{
					nickname = "";
				}
				if ((password = dataInputStream.readUTF()).length() < 1)
				{
					password = "";
				}
				if ((broadcastTitle = dataInputStream.readUTF()).length() < 1)
				{
					broadcastTitle = "";
				}
				friendsOnly = dataInputStream.readBoolean();
				audio = dataInputStream.readBoolean();
				player = dataInputStream.readBoolean();
				deleteFile = dataInputStream.readBoolean();
			}
		}
		catch (RecordStoreNotFoundException ex)
		{
			resetSettings();
		}
		catch (RecordStoreException ex)
		{
			resetSettings();
		}
		catch (IOException ex)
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
				catch (RecordStoreException ex)
				{
				}
			}
		}
	}

	/**
	 * Defaults used when loading fails: audio and deleteFile start enabled, and the other flags
	 * start off.
	 */
	private void resetSettings()
	{
		nickname = "";
		password = "";
		broadcastTitle = "";
		friendsOnly = false;
		audio = true;
		player = false;
		deleteFile = true;
	}

	public final void paintChildren()
	{
		// Centers the background on the screen before the rows are painted over it.
		backgroundImage.paint(GameCanvas.screenWidth / 2 - backgroundImage.width / 2,
				GameCanvas.screenHeight / 2 - backgroundImage.height / 2);
		super.paintChildren();
	}
}
