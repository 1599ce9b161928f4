/*
 * A small address book that saves a name and its details as records in a persistent record store
 * named "NameStore", and lets the user add, browse and remove them through separate screens. The
 * constructor builds every screen and opens the store. It then loads the stored records into two
 * name lists and a vector of record IDs. commandAction routes each command to a screen change or
 * to the add, show and delete helpers. Those helpers keep the store, both lists and the ID vector
 * in step, so one index means the same record everywhere.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class JKFriends extends MIDlet implements CommandListener
{
		private Display display = null ;
		private List option_list = null ;
		private Command cmd_go_main = null ;

		private RecordStore dat_store = null ; 

		private Form frm_add = null ;
		private TextField txt_name = null ;
		private TextField txt_details = null ;
		private Command cmd_add_add = null ;
		private Command cmd_back_add = null ;

		/**
		 * Both lists always hold the same names in the same order. name_list is used for viewing
		 * details and name_list_rem for removal, and each carries its own commands.
		 */
		private List name_list = null, name_list_rem = null ;

		private Command cmd_details = null ;
		private Command cmd_remove = null ;

		/**
		 * Holds the record ID of each listed name as an Integer, at the same index as that name in
		 * both lists. showDetail and deleteItem turn a selected row into a record ID through this
		 * vector.
		 */
		private Vector id_vector = null ;

		private Command cmd_list_back = null, cmd_list_back_rem = null ;

		private TextBox txt_det = null ;
		private Command cmd_det_back = null ;

		private Form frm_about = null ;
		private Command cmd_about_back = null ;
		
		public JKFriends()
		{ 
				
				display = Display.getDisplay(this) ;
				cmd_go_main = new Command("Go",Command.OK, 2) ;

				String[] options = { " Add", " Remove", " Navigate", " About", " Exit" } ; 
				option_list = new List("Select", Choice.IMPLICIT,options, null) ;
				option_list.addCommand(cmd_go_main) ;
				option_list.setCommandListener(this) ;

				frm_add = new Form("Add") ;
				txt_name = new TextField("Name","",50,TextField.ANY) ;
				txt_details = new TextField("Details","",256,TextField.ANY) ;
				frm_add.append(txt_name) ;
				frm_add.append(txt_details) ;
				cmd_add_add = new Command("Add", Command.OK, 2) ;
				cmd_back_add = new Command("Back", Command.OK, 2) ;				
				frm_add.addCommand(cmd_add_add) ;
				frm_add.addCommand(cmd_back_add) ;
				frm_add.setCommandListener(this) ;

				name_list = new List("Names", Choice.IMPLICIT) ;
				name_list_rem = new List("Names", Choice.IMPLICIT) ;
				id_vector = new Vector() ;

				cmd_list_back = new Command("Back", Command.OK, 2) ;
				cmd_list_back_rem = new Command("Back", Command.OK, 2) ;
				cmd_details = new Command("Details", Command.OK, 2) ;
				cmd_remove = new Command("Remove", Command.OK, 2) ;
				
				name_list.addCommand(cmd_list_back) ;
				name_list.addCommand(cmd_details) ;
				name_list_rem.addCommand(cmd_list_back_rem) ;
				name_list_rem.addCommand(cmd_remove) ;

				name_list.setCommandListener(this) ;
				name_list_rem.setCommandListener(this) ;

				// The capacity is the name limit plus the two separating newlines plus the details
				// limit, 50 + 2 + 256 = 308 characters, so the full stored "name, blank line,
				// details" text fits.
				txt_det = new TextBox ("Details", "", txt_name.getMaxSize() + 2 + txt_details.getMaxSize(), TextField.ANY) ;
				cmd_det_back = new Command("Back", Command.OK, 2) ;
				txt_det.addCommand(cmd_det_back) ;
				txt_det.setCommandListener(this) ;
				
				frm_about = new Form("About...") ;
				String strAbout = " J-Address " + "\n Version 1.0 " + "\n " + "Developed By " + "\n A.Developer " + "\n " + "E-mail :" + "\n" + " developer@mail.example" ;
				frm_about.append(new StringItem("",strAbout)) ;
				cmd_about_back = new Command("Back", Command.OK, 2) ;
				frm_about.addCommand(cmd_about_back) ;
				frm_about.setCommandListener(this) ;

				// Stored records are loaded only when the store opened. Otherwise the lists stay
				// empty, and Remove and Navigate show their "nothing saved" alerts.
				if(createRecordStore())
				readRecords() ;

		}

		public void startApp() 
		{
			display.setCurrent(option_list) ;
		}
		public void pauseApp(){}
		/**
		 * Runs both when the platform ends the MIDlet and from the Exit option, so the store is
		 * closed on either path.
		 */
		public void destroyApp(boolean unconditional) 
		{
			closeDatabase() ;
		}

		public void commandAction(Command cmd, Displayable dsp)
		{
				// Commands are matched by object identity. Each screen has its own Back command
				// even though the labels are the same, which lets each branch know which screen
				// the user came from.
				if(cmd == cmd_go_main)
				{
						// The selected index follows the order of the options array, from 0 for
						// Add to 4 for Exit, so reordering that array also requires reordering
						// these cases.
						int index = option_list.getSelectedIndex() ;
						switch(index)
						{
								case 0 : // Add data
									display.setCurrent(frm_add) ;
									break ;

								case 1 : // Remove
									Alert alt1 = null ;
									if(id_vector.size() > 0)
										display.setCurrent(name_list_rem) ;
									else
									{
										alt1 = new Alert("Message", " Nothing to Remove", null, AlertType.ERROR) ;
										alt1.setTimeout(Alert.FOREVER) ;
										display.setCurrent(alt1) ;
									}
									break ;

								case 2 : // Get Data
									alt1 = null ;
									if(id_vector.size() > 0)
										display.setCurrent(name_list) ;
									else
									{
										alt1 = new Alert("Message", " No Data Saved", null, AlertType.ERROR) ;
										alt1.setTimeout(Alert.FOREVER) ;
										display.setCurrent(alt1) ;
									}
									break ;

								case 3 : // About
									display.setCurrent(frm_about) ;
									break ;

								case 4 : // Exit
									// notifyDestroyed does not call destroyApp itself, so the
									// store is closed here before the MIDlet reports that it has
									// ended.
									destroyApp(false) ;
									notifyDestroyed() ;
									break ;
						}
				}
				else if(cmd == cmd_back_add)
				{
					display.setCurrent(option_list) ;
				}
				else if(cmd == cmd_add_add)
				{
					addRecord() ;
				}
				else if(cmd == cmd_list_back || cmd == cmd_list_back_rem)
				{
					display.setCurrent(option_list) ;
				}
				else if(cmd == cmd_det_back)
				{
					display.setCurrent(name_list) ;
				}
				else if(cmd == cmd_details)
				{
					Alert alt2 = null ;
					// This check keeps showDetail from calling elementAt on an empty vector.
					if(id_vector.size() > 0)
					{
						// The details box is shown first and then filled. A read failure replaces
						// it with an error alert.
						display.setCurrent(txt_det) ;
						showDetail() ;
					}
					else
					{
						alt2 = new Alert("Message", " No Data Saved", null, AlertType.ERROR) ;
						alt2.setTimeout(Alert.FOREVER) ;
						display.setCurrent(alt2) ;
					}
				}
				else if(cmd == cmd_remove)
				{
					Alert alt3 = null ;
					if(id_vector.size() > 0)
					{
						deleteItem() ;
					}
					else
					{
						alt3 = new Alert("Message", " Nothing to Remove", null, AlertType.ERROR) ;
						alt3.setTimeout(Alert.FOREVER) ;
						display.setCurrent(alt3) ;
					}
				}
				else if(cmd == cmd_about_back)
				{
					display.setCurrent(option_list) ;
				}
		}
		/**
		 * Passing true creates the store if it does not exist yet. On failure an alert is shown,
		 * dat_store stays null and false is returned.
		 */
		private boolean createRecordStore()
		{
										
				String name = "NameStore" ;
				boolean opened = false ;
				Alert alt_op = null ;

				try
				{
					dat_store = RecordStore.openRecordStore(name, true) ;
					opened = true ;
				}
				catch(RecordStoreException exc)
				{
					alt_op = new Alert("Message", " Initialization Failed", null, AlertType.ERROR) ;
					alt_op.setTimeout(Alert.FOREVER) ;
					display.setCurrent(alt_op) ;
				}
				return opened ;

		}
		
		private void addRecord()
		{
			byte[] bytes ;
			String str = "" ;
			Alert alt_add = null ;

			// An empty name is refused with an "Enter Name" alert. Empty details are saved as the
			// placeholder " No Details Saved" instead.
			if(!txt_name.getString().equals(""))
			{
				if(txt_details.getString().equals(""))
					str = " No Details Saved" ;
				else
					str = txt_details.getString() ;

				try
				{
					// A store that failed to open at start ends in the failed-saving alert below.
					if(dat_store == null)
						throw new RecordStoreNotOpenException() ;
					// A record is stored as the name, two newlines and then the details. For
					// example, "Ann" with details "Flat 2" becomes "Ann\n\nFlat 2", and getName
					// later reads everything before the first newline to recover "Ann".
					bytes = (txt_name.getString() + "\n" + "\n" + str).getBytes() ;
					int id = dat_store.addRecord(bytes, 0, bytes.length) ;
					// The lists and the vector grow only after the store has accepted the record.
					// If addRecord throws, none of the three changes, so their indexes stay
					// aligned.
					name_list.append(txt_name.getString(), null) ;
					name_list_rem.append(txt_name.getString(), null) ;
					id_vector.addElement(new Integer(id)) ;
					alt_add = new Alert("Message", " Data Saved", null, AlertType.WARNING) ;
					alt_add.setTimeout(Alert.FOREVER) ;
					display.setCurrent(alt_add) ;
				}
				catch(RecordStoreException exc)
				{
					alt_add = new Alert("Message", " Failed Saving Name", null, AlertType.WARNING) ;
					alt_add.setTimeout(Alert.FOREVER) ;
					display.setCurrent(alt_add) ;
				}
			}
			else
			{
				alt_add = new Alert("Message", "  Enter Name", null, AlertType.WARNING) ;
				alt_add.setTimeout(Alert.FOREVER) ;
				display.setCurrent(alt_add) ;
			}
	
		}

		private void readRecords()
		{
			RecordEnumeration re = null ;
			byte[] data = null ;
			Alert Alt_read = null ;

			try
			{
				// With no filter or comparator the enumeration order is not defined. Whatever
				// order it yields becomes the shared order of both lists and the ID vector.
				re = dat_store.enumerateRecords(null, null, false) ;
				while(re.hasNextElement())
				{
					int id = re.nextRecordId() ;
					data = dat_store.getRecord(id) ;
					// Decodes with the platform default encoding, the same one getBytes used when
					// the record was written.
					String str = getName(new String(data)) ;
					name_list.append(str, null) ;
					name_list_rem.append(str, null) ;
					id_vector.addElement(new Integer(id)) ;
				}
				re.destroy() ;
							
			}
			catch(RecordStoreException exc)
			{
				Alt_read = new Alert("Message", " Initialization  Failed", null, AlertType.ERROR) ;
				Alt_read.setTimeout(Alert.FOREVER) ;
				display.setCurrent(Alt_read) ;
			}
		}

		private void showDetail()
		{
			int index ;
			int id ;
			byte[] data = null ;

			// The row selected in name_list is used directly as a position in id_vector. The box
			// then shows the whole record, including the name and the blank line.
			index = name_list.getSelectedIndex() ;
			id = ((Integer)id_vector.elementAt(index)).intValue() ;

			try
			{
				data = dat_store.getRecord(id) ;
				txt_det.setString(new String(data)) ;

			}
			catch(RecordStoreException exc)
			{
				Alert Alt_det = new Alert("Message", " Error Reading Data", null, AlertType.ERROR) ;
				Alt_det.setTimeout(Alert.FOREVER) ;
				display.setCurrent(Alt_det) ;
			}

		}
		private void deleteItem()
		{
				Alert Alt_remove = null ;
				// The selection comes from the removal list, and the same index is deleted from
				// both lists and the vector. This happens only after deleteRecord succeeds, so a
				// failure leaves all three unchanged.
				int index = name_list_rem.getSelectedIndex() ;
				int id = ((Integer)id_vector.elementAt(index)).intValue() ;

				try
				{
						dat_store.deleteRecord(id) ;
						name_list.delete(index) ;
						name_list_rem.delete(index) ;
						id_vector.removeElementAt(index) ;
						Alt_remove = new Alert("Message", " Deleted", null, AlertType.WARNING) ;
						Alt_remove.setTimeout(Alert.FOREVER) ;
						display.setCurrent(Alt_remove) ;
						
				}
				catch(RecordStoreException exc)
				{
						Alt_remove = new Alert("Message", " Deletion Failed", null, AlertType.WARNING) ;
						Alt_remove.setTimeout(Alert.FOREVER) ;
						display.setCurrent(Alt_remove) ;
				}

		}
		

		// Returns the text before the first line break (the stored name)
		private String getName(String str)
		{
			boolean line_break = false ;
			char c ;
			String name = "" ;

			// The loop ends at the first '\n'. "Ann\n\nFlat 2" gives "Ann", text with no newline
			// is returned whole, and empty input gives "".
			for(int i = 0 ; i < str.length() && line_break == false; i++)
			{
				c = str.charAt(i) ;
				if(c == '\n')
					line_break = true ;
				else
					name  = name + c ;
			}
			return name ;
		}

		private void closeDatabase()
		{
			try
			{
				// Closing is best effort; any failure to close is ignored, and a store that never
				// opened is not closed.
				if(dat_store != null)
					dat_store.closeRecordStore() ;
			}
			catch(RecordStoreNotOpenException exc){}
			catch(RecordStoreException exc){}
		}

	}
