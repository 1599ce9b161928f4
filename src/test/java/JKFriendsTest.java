/*
 * Drives a phone MIDlet end to end inside MicroEmulator, started headless with a file record store
 * under a temporary home. Each test starts from an empty store, launches the MIDlet, then acts
 * only through helpers. shown polls the current screen until its title matches, and press fires a
 * command found by its label on that screen. choose, add and fill combine these into menu actions,
 * while stored reads the "NameStore" records directly. Every action waits for the screen it
 * expects first, so steps keep the order in which the MIDlet moves between screens.
 */
import static org.junit.Assert.assertEquals ;
import static org.junit.Assert.assertTrue ;
import static org.junit.Assert.fail ;

import java.io.File ;
import java.util.ArrayList ;
import java.util.Arrays ;
import java.util.Collections ;

import javax.microedition.lcdui.Alert ;
import javax.microedition.lcdui.Displayable ;
import javax.microedition.lcdui.Form ;
import javax.microedition.lcdui.List ;
import javax.microedition.lcdui.StringItem ;
import javax.microedition.lcdui.TextBox ;
import javax.microedition.lcdui.TextField ;
import javax.microedition.rms.RecordEnumeration ;
import javax.microedition.rms.RecordStore ;

import org.junit.Before ;
import org.junit.ClassRule ;
import org.junit.Test ;
import org.junit.rules.TemporaryFolder ;
import org.microemu.DisplayAccess ;
import org.microemu.MIDletBridge ;
import org.microemu.app.Headless ;
import org.microemu.device.ui.CommandUI ;

/**
 * Drives JKFriends inside MicroEmulator, started headless, the way a user does: reads the shown
 * screen, chooses entries, fills fields and presses commands by their labels.
 */
public class JKFriendsTest
{
		/**
		 * One folder serves the whole class, so records would carry from one test to the next
		 * without the delete in start.
		 */
		@ClassRule
		public static TemporaryFolder home = new TemporaryFolder() ;

		/**
		 * 32 copies of an 8-character string make 256 characters; its first 50 characters also
		 * serve as a long name.
		 */
		private static final String DETAILS_256 = String.join("", Collections.nCopies(32, "Details.")) ;

		@Before
		public void start() throws Exception
		{
			// MicroEmulator keeps its file record stores under user.home
			System.setProperty("user.home", home.getRoot().getPath()) ;
			// Clears whatever records an earlier test left, so each test opens an empty store.
			delete(new File(home.getRoot(), ".microemulator")) ;
			launch() ;
		}

		@Test
		public void selectMenuAtStart() throws Exception
		{
			// choose relies on these positions: 0 Add, 1 Remove, 2 Navigate, 3 About, 4 Exit.
			assertEquals(Arrays.asList(" Add", " Remove", " Navigate", " About", " Exit"), strings(shown("Select"))) ;
			press("Select", "Go") ;
			shown("Add") ;
		}

		@Test
		public void addStoresNameAndDetails() throws Exception
		{
			add("Ann", "Tel 555") ;
			assertEquals(" Data Saved", alert()) ;
			// A record holds the name, two newlines and the details.
			assertEquals(Arrays.asList("Ann\n\nTel 555"), stored()) ;
			press("Message", "OK") ;
			// Empty details are saved as " No Details Saved", as the check after the empty-name
			// case shows.
			fill("Bob", "") ;
			assertEquals(" Data Saved", alert()) ;
			press("Message", "OK") ;
			fill("", "Tel 777") ;
			// An empty name only raises this alert and stores nothing, so two records remain.
			assertEquals("  Enter Name", alert()) ;
			assertEquals(Arrays.asList("Ann\n\nTel 555", "Bob\n\n No Details Saved"), stored()) ;
			press("Message", "OK") ;
			press("Add", "Back") ;
			shown("Select") ;
		}

		@Test
		public void navigateListsNamesAndShowsDetails() throws Exception
		{
			choose(2) ;
			// Navigate on an empty store alerts instead of showing Names.
			assertEquals(" No Data Saved", alert()) ;
			press("Message", "OK") ;
			String long_name = DETAILS_256.substring(0, 50) ;
			add("Ann", "Tel 555") ;
			press("Message", "OK") ;
			fill(long_name, DETAILS_256) ;
			press("Message", "OK") ;
			press("Add", "Back") ;
			choose(2) ;
			// The 50-character name comes back whole and in the order it was added.
			assertEquals(Arrays.asList("Ann", long_name), strings(shown("Names"))) ;
			assertEquals(long_name + "\n\n" + DETAILS_256, details(1)) ;
			press("Details", "Back") ;
			press("Names", "Back") ;
			shown("Select") ;
		}

		@Test
		public void removeDeletesTheChosenName() throws Exception
		{
			choose(1) ;
			assertEquals(" Nothing to Remove", alert()) ;
			press("Message", "OK") ;
			add("Ann", "Tel 555") ;
			press("Message", "OK") ;
			fill("Bob", "Tel 777") ;
			press("Message", "OK") ;
			press("Add", "Back") ;
			choose(1) ;
			((List) shown("Names")).setSelectedIndex(0, true) ;
			// Index 0 is Ann, so only Bob's record should remain.
			press("Names", "Remove") ;
			assertEquals(" Deleted", alert()) ;
			assertEquals(Arrays.asList("Bob\n\nTel 777"), stored()) ;
			press("Message", "OK") ;
			press("Names", "Back") ;
			choose(2) ;
			assertEquals(Arrays.asList("Bob"), strings(shown("Names"))) ;
			assertEquals("Bob\n\nTel 777", details(0)) ;
		}

		@Test
		public void aboutShowsTheProgram() throws Exception
		{
			choose(3) ;
			String text = ((StringItem) ((Form) shown("About...")).get(0)).getText() ;
			// The text itself is the failure message, so a mismatch shows what was displayed.
			assertTrue(text, text.contains("J-Address") && text.contains("Version 1.0")) ;
			press("About...", "Back") ;
			shown("Select") ;
		}

		@Test
		public void exitDestroysTheMidlet() throws Exception
		{
			choose(4) ;
			// the emulator's launcher takes over once the MIDlet is destroyed
			shown("Launcher") ;
		}

		@Test
		public void savedNamesComeBackAtNextStart() throws Exception
		{
			add("Ann", "Tel 555") ;
			press("Message", "OK") ;
			press("Add", "Back") ;
			choose(4) ;
			shown("Launcher") ;
			// No delete this time, so the file store from the first run is read again.
			launch() ;
			choose(2) ;
			assertEquals(Arrays.asList("Ann"), strings(shown("Names"))) ;
		}

		private static void launch() throws Exception
		{
			// "--rms file" keeps records in files under user.home, which lets them outlive the
			// MIDlet.
			Headless.main(new String[] { "--rms", "file", "JKFriends" }) ;
			shown("Select") ;
		}

		private static void choose(int option) throws Exception
		{
			((List) shown("Select")).setSelectedIndex(option, true) ;
			press("Select", "Go") ;
		}

		/** Chooses the entry of the Names list and shows its Details. */
		private static String details(int index) throws Exception
		{
			((List) shown("Names")).setSelectedIndex(index, true) ;
			press("Names", "Details") ;
			return ((TextBox) shown("Details")).getString() ;
		}

		private static void add(String name, String details) throws Exception
		{
			choose(0) ;
			fill(name, details) ;
		}

		private static void fill(String name, String details) throws Exception
		{
			Form form = (Form) shown("Add") ;
			((TextField) form.get(0)).setString(name) ;
			((TextField) form.get(1)).setString(details) ;
			press("Add", "Add") ;
		}

		private static String alert() throws Exception
		{
			return ((Alert) shown("Message")).getString() ;
		}

		private static DisplayAccess display()
		{
			return MIDletBridge.getMIDletAccess().getDisplayAccess() ;
		}

		/** Waits until the emulator shows a screen with this title, and returns it. */
		private static Displayable shown(String title) throws Exception
		{
			// 200 polls of 25 ms give the emulator about five seconds to switch screens.
			for(int i = 0 ; i < 200 ; i++)
			{
				Displayable current = display().getCurrent() ;
				if(current != null && title.equals(current.getTitle()))
					return current ;
				Thread.sleep(25) ;
			}
			// The message names the title that was actually on screen.
			throw new AssertionError("not shown: " + title + ", but " + display().getCurrent().getTitle()) ;
		}

		/** Waits for the screen with this title and presses its command with this label, as a soft key does. */
		private static void press(String title, String label) throws Exception
		{
			Displayable screen = shown(title) ;
			// Commands are read from the current screen's UI, and the matching one is sent with
			// the screen as its source, as a soft key sends it.
			for(Object command_ui : display().getCurrentUI().getCommandsUI())
				if(((CommandUI) command_ui).getCommand().getLabel().equals(label))
				{
					display().commandAction(((CommandUI) command_ui).getCommand(), screen) ;
					return ;
				}
			fail("no command " + label + " on " + title) ;
		}

		private static java.util.List<String> strings(Displayable shown)
		{
			List list = (List) shown ;
			java.util.List<String> strings = new ArrayList<String>() ;
			for(int i = 0 ; i < list.size() ; i++)
				strings.add(list.getString(i)) ;
			return strings ;
		}

		/** The stored records, sorted: the store itself keeps no order. */
		private static java.util.List<String> stored() throws Exception
		{
			java.util.List<String> records = new ArrayList<String>() ;
			// With false the store is not created, so opening fails if the MIDlet has not created
			// it.
			RecordStore store = RecordStore.openRecordStore("NameStore", false) ;
			RecordEnumeration re = store.enumerateRecords(null, null, false) ;
			while(re.hasNextElement())
				records.add(new String(re.nextRecord())) ;
			store.closeRecordStore() ;
			// Sorting makes the comparison independent of enumeration order, e.g. "Ann…" before
			// "Bob…".
			Collections.sort(records) ;
			return records ;
		}

		private static void delete(File file)
		{
			// listFiles gives null for a plain file or a missing path, which ends the recursion;
			// children go first because a non-empty directory cannot be deleted.
			File[] inside = file.listFiles() ;
			if(inside != null)
				for(File each : inside)
					delete(each) ;
			file.delete() ;
		}
}
