/*
 * A MIDlet that runs a Bible reader. At start it shows a splash screen, then on a background
 * thread opens two record stores, restores the saved font size, builds the screens and opens an
 * image menu. commandAction routes each command; slow work (loading a passage, searching, saving
 * settings) goes to a new thread by storing a task code in workerTask, plus a query in
 * pendingQuery for passages, before run dispatches on it. loadVerse gets text through BibleData
 * and opens a BibleCanvas, while typed references live as records of one store. Static fields hold
 * the current query and the chapter-range numbers shared with other classes.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public class BibliaMidlet extends MIDlet implements CommandListener, Runnable {
   
    /**
     * Set in startApp and cleared in pauseApp, so every screen change after a resume depends on
     * startApp having run again.
     */
    private Display           display;

    private SplashScreen      splashScreen;

    /**
     * commandAction matches these by identity against the field's current value. Several are
     * recreated whenever their screen is rebuilt, so a screen built before the latest rebuild
     * carries instances that no longer match.
     */
    private Command           goToCitationCommand, addCitationCommand, saveCitationCommand, cancelCommand, deleteCitationCommand;

    private Command           deleteAllCommand, backFromLoadingCommand, confirmYesCommand, confirmNoCommand;

    private Command           editCitationCommand, saveEditCitationCommand, nextChapterCommand, prevChapterCommand, saveToCitationsCommand;

    private Command           exitYesCommand, exitNoCommand, backToMenuCommand, backFromBooksCommand, backFromChapterCommand,
            nextSearchCommand;

    private Command           backFromSearchCommand, searchCommand, acceptChapterCommand, viewResultCommand, markAllCommand, unmarkAllCommand,
            newSearchCommand, previousResultsCommand, saveSettingsCommand, errorExitCommand;

    private TextInputField    chapterField, verseField, citationField;

    private ChoiceScreen      bookList, testamentList, citationsList, resultsList, searchScopeList;

    private BibleData         bibleData;

    /**
     * Name taken from the book list by index; it prefixes chapter queries in the form "Book,
     * chapter" or "Book, chapter:verse".
     */
    private String            selectedBookName  = "";

    /**
     * citationsStore is the "biblia" store with one record per saved reference; optionsStore is
     * "opciones", whose record 1 holds the font-size index as text.
     */
    private RecordStore       citationsStore, optionsStore;

    public static String      bookName          = "";

    /**
     * Emptied by loadVerse whenever it shows one of its error alerts.
     */
    public static String      lastError         = "";

    /**
     * The last query loadVerse received; chapter navigation and the reload after a font change
     * both build on it.
     */
    public static String      currentQuery      = "";

    private RecordStoreUtil   recordHelper      = new RecordStoreUtil();

    public static boolean     deleteAllPending  = false;

    private TimedAlert        confirmAlert;

    /**
     * These range numbers are only read here: they go with currentQuery into
     * BibleData.getRangeQuery to build next and previous queries.
     */
    public static int         nextRangeStart    = 2;

    public static int         prevRangeStart    = 1;

    public static int         rangeEnd          = 1;

    public static int         rangeSize         = 2;

    /**
     * Index chosen in the testament list: 0 picks the old-testament book array, 1 the
     * new-testament one.
     */
    public static int         selectedTestament = 0;

    /**
     * Testament whose book list is currently built; -1 means none yet, so the first selection
     * always builds one.
     */
    public static int         lastTestament     = -1;

    private TextInputField    searchField;

    public TextInputField     maxResultsField;

    private ListScreen        searchForm, settingsForm, loadingForm, progressForm, exitForm, chapterForm, addCitationForm;

    private OptionGroup       searchOptionsChoice;

    private BibleCanvas       readerScreen;

    private ReadingState      readingState;

    private OptionGroup       fontSizeChoice;

    /**
     * Set by showFontSettings; after saving, 0 returns to the menu and 1 reloads the current
     * passage.
     */
    private int               afterSettingsTarget;

    /**
     * Last saved font-size index; leaving settings without saving puts the choice back to this
     * value.
     */
    private int               fontSizeIndex;

    /**
     * Record ID of the citation open in the edit form, used by the save-edit command.
     */
    private int               editedCitationId = 0;

    /**
     * Font image pair chosen in applyFontSettings and handed to each new BibleCanvas.
     */
    private String            fontImagePath, rotatedFontImagePath;

    /**
     * Query the next task-1 thread passes to loadVerse; set just before that thread starts.
     */
    private String            pendingQuery;

    /**
     * Task code read once by run: 0 load settings, 1 load a passage, 2 search, 3 save font
     * settings.
     */
    public int                workerTask        = 0;

    /**
     * Trimmed passage text from loadVerse, wrapped in a TextBuffer by showReader.
     */
    public String             verseText;

    /**
     * Last result array given to createResultsList; when no results list exists yet it is passed
     * as it stands, and null gives an empty list.
     */
    public String[]           searchResults;

    /**
     * Search option checks: index 0 is whole words, index 1 is match case.
     */
    public boolean[]          searchFlags;

    public PageViewCanvas     menuScreen;

    private HelpScreen        helpScreen;

    /**
     * Nothing is set up here; all setup happens in startApp and, on the worker thread, in
     * loadSettings.
     */
    public BibliaMidlet() throws IOException {

    }

    /**
     * Runs on first start and on each resume after pauseApp, so it reacquires the Display that
     * pauseApp dropped and reloads everything.
     */
    public void startApp() throws MIDletStateChangeException {
        AppContext.display = Display.getDisplay(this);
        display = Display.getDisplay(this);
        splashScreen = new SplashScreen(this);// show splash
        display.setCurrent(splashScreen);

        // Task 0 must be stored before the thread starts, because run reads workerTask once on
        // entry.
        workerTask = 0;
        Thread t = new Thread(this); // load data in background
        t.start();
    }

    /**
     * Opens both stores, restores the font choice, then builds the screens. The menu is created
     * last because it captures the other screens in its link array at that moment, so they must
     * exist first.
     */
    private void loadSettings() {
        citationsStore = recordHelper.openStore(citationsStore, "biblia");
        // Default index when the options store has no record yet: the first (smallest) font size.
        String fontSize = "0";
        optionsStore = recordHelper.openStore(optionsStore, "opciones");
        try {
            if (optionsStore.getNumRecords() >= 1) {
                // Read the saved record, in case it exists.
                fontSize = recordHelper.readRecord(optionsStore, 1);
            }
        } catch (RecordStoreNotOpenException e) {
            showErrorAlert("Error", "Ocurrió un error: " + e.getMessage());
        }

        // The settings form adds this command, so it must exist before createSettingsForm. It is
        // made once: the settings and search forms are built once and keep it across a resume.
        if (backToMenuCommand == null) {
            backToMenuCommand = new Command("Regresar", Command.BACK, 3);
        }
        createSettingsForm();
        // The stored text is parsed as an index into the four font-size options, so it must be 0
        // to 3.
        fontSizeChoice.setSelected(Integer.parseInt(fontSize), true);
        fontSizeIndex = fontSizeChoice.getSelectedIndex();
        // Besides choosing the font images, this rewrites the options store with the same index.
        applyFontSettings();

        bibleData = new BibleData(this);
        createTestamentList();
        createChapterForm();
        createSearchForm();
        createCitationsList();
        createSettingsForm();
        helpScreen = new HelpScreen(this);
        createExitForm();
        createMenu();

        // A null result means no saved reading state; a fresh state is used instead.
        readingState = ReadingState.loadState();
        if (readingState == null) {
            readingState = new ReadingState(false, 1);
        }
        showMenu();

    }

    public void pauseApp() {
        // The reading position must be written before the stores close, so a later start resumes
        // where the reader stopped.
        readingState.saveState(); // persist reading state
        // loadSettings opens both stores again on resume; an open left here would keep them open
        // twice, and the deletes in Borrar Todo and applyFontSettings would then fail.
        recordHelper.closeStore(citationsStore);
        recordHelper.closeStore(optionsStore);
        display = null;
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // Saves the reading state and closes both stores; exitApp calls this before
        // notifyDestroyed.
        readingState.saveState();
        recordHelper.closeStore(citationsStore);
        recordHelper.closeStore(optionsStore);

    }

    /**
     * Dispatches on the command's identity. The shared ChoiceScreen.selectCommand is also checked
     * against the screen, since several lists send it. Branches that load text, search or save
     * settings set workerTask, show a waiting screen and start a thread rather than working on the
     * UI thread.
     */
    public void commandAction(Command c, Displayable d) {
        if (d == testamentList && c == ChoiceScreen.selectCommand) {
            onTestamentSelected();
            showBookList();
        } else if (d == bookList && c == ChoiceScreen.selectCommand) {
            // The list holds the books of one testament, so its index is looked up in that
            // testament's array.
            if (selectedTestament == 0) {
                selectedBookName = bibleData.getOldTestamentBooks()[bookList.getSelectedIndex()];
            }
            if (selectedTestament == 1) {
                selectedBookName = bibleData.getNewTestamentBooks()[bookList.getSelectedIndex()];
            }
            chapterForm.setTitle(selectedBookName);
            showChapterForm();
        }

        else if (c == backFromLoadingCommand) {
            showChapterForm();
        } else if (c == backToMenuCommand) {
            // Settings left without saving: the choice goes back to the saved index so the next
            // visit shows the current setting.
            fontSizeChoice.setSelected(fontSizeIndex, true);
            showMenu();
        } else if (c == backFromBooksCommand) {
            showTestamentList();
        } else if (c == backFromChapterCommand) {
            showBookList();
        } else if (c == cancelCommand) {
            showCitations();
        } else if (c == newSearchCommand || c == backFromSearchCommand) {
            // createSearchForm does nothing once the form exists, so the typed text and options
            // survive a new search.
            createSearchForm();
            showSearchForm();
        } else if (c == searchCommand) {
            // Progress screen starts at zero found; the search itself runs as task 2 on its own
            // thread.
            showProgress("Buscando...", "\nEncontrados: 0");
            workerTask = 2;
            Thread t = new Thread(this);
            t.start();
        } else if (c == nextSearchCommand) {
            // An empty search text keeps the user on the search form with a 2-second error alert
            // instead of opening the scope list.
            if (!searchField.getText().equals("")) {
                createSearchScope();
                showSearchScope();
            } else {
                TimedAlert timedAlert = new TimedAlert("Error", "Escriba la palabra o frase a buscar.", null, AlertType.ERROR,
                        AppContext.alertLayout);
                timedAlert.setTimeout(2000);
                TimedAlert.showAlert(display, timedAlert, searchForm);
            }
        } else if (c == markAllCommand) {
            setAllSearchScope(true);
        } else if (c == unmarkAllCommand) {
            setAllSearchScope(false);
        } else if (c == acceptChapterCommand) {

            // Builds a query such as "Genesis, 1:3" from book "Genesis", chapter 1 and verse 3;
            // with no verse it is "Genesis, 1". An empty chapter is not checked here.
            String strGoTo = selectedBookName + ", " + chapterField.getText();
            if (!verseField.getText().equals("")) {
                strGoTo += ":" + verseField.getText();
            }

            pendingQuery = strGoTo;
            // The task code is set before the thread starts, and the loading screen is shown
            // meanwhile.
            workerTask = 1;
            showLoading();
            Thread t = new Thread(this);
            t.start();
        }

        else if (c == saveToCitationsCommand) {
            // At least a chapter is required before a reference is saved; the verse stays
            // optional.
            if (!chapterField.getText().equals("")) {
                String strCita = selectedBookName + ", " + chapterField.getText();
                if (!verseField.getText().equals("")) {
                    strCita += ":" + verseField.getText();
                }
                recordHelper.insertRecord(citationsStore, strCita);
                // The list is rebuilt from the store so the new record appears, and the alert then
                // returns to that rebuilt list.
                createCitationsList();
                citationsList.setCommandListener(this);
                TimedAlert timedAlert = new TimedAlert("Citas", "Cita bíblica guardada.", null, AlertType.INFO, AppContext.alertLayout);
                timedAlert.setTimeout(2000);
                TimedAlert.showAlert(display, timedAlert, citationsList);
            } else {
                TimedAlert timedAlert = new TimedAlert("Error", "Escriba por lo menos el capítulo del libro.", null, AlertType.INFO,
                        AppContext.alertLayout);
                timedAlert.setTimeout(2000);
                TimedAlert.showAlert(display, timedAlert, chapterForm);
            }

        } else if (c == addCitationCommand) {
            // Record ID 0 makes the form an add form with the Guardar command for new records.
            createAddCitationForm(0, "");
            display.setCurrent(addCitationForm);
        } else if (c == saveCitationCommand) {
            if (!citationField.getText().equals("")) {
                // Saves the typed text as a new record, then rebuilds and shows the list.
                recordHelper.insertRecord(citationsStore, citationField.getText());
                showCitations();
            } else {
                TimedAlert timedAlert = new TimedAlert("Error", "Escriba la cita bíblica.", null, AlertType.INFO, AppContext.alertLayout);
                timedAlert.setTimeout(2000);
                TimedAlert.showAlert(display, timedAlert, addCitationForm);
            }
        } else if (c == saveEditCitationCommand) {
            if (!citationField.getText().equals("")) {
                // editedCitationId was set when the edit form was opened for this record.
                recordHelper.updateRecord(citationsStore, editedCitationId, citationField.getText());
                showCitations();
            } else {
                TimedAlert timedAlert = new TimedAlert("Error", "Escriba la cita bíblica.", null, AlertType.INFO, AppContext.alertLayout);
                timedAlert.setTimeout(2000);
                TimedAlert.showAlert(display, timedAlert, addCitationForm);
            }
        } else if (c == goToCitationCommand) {
            // An empty list has no selection, so the size is checked before an index is read.
            if (citationsList.getSize() > 0) {
                pendingQuery = citationsList.getString(citationsList.getSelectedIndex());
                workerTask = 1;
                showLoading();
                Thread t = new Thread(this);
                t.start();
            } else {
                TimedAlert timedAlert = new TimedAlert("Error", "No hay citas bíblicas.", null, AlertType.INFO, AppContext.alertLayout);
                timedAlert.setTimeout(2000);
                TimedAlert.showAlert(display, timedAlert, citationsList);
            }
        } else if (c == deleteCitationCommand) {
            if (citationsList.getSize() > 0) {
                String data = citationsList.getString(citationsList.getSelectedIndex());
                // The confirmation text names the selected entry; the alert waits until Si or No
                // is chosen.
                showDeleteConfirm(data);
                display.setCurrent(confirmAlert);
            } else {

                TimedAlert timedAlert = new TimedAlert("Error", "No hay citas bíblicas.", null, AlertType.INFO, AppContext.alertLayout);
                timedAlert.setTimeout(2000);
                TimedAlert.showAlert(display, timedAlert, citationsList);
            }
        } else if (c == deleteAllCommand) {
            if (citationsList.getSize() > 0) {
                showDeleteConfirm("todo");
                display.setCurrent(confirmAlert);
            } else {
                TimedAlert timedAlert = new TimedAlert("Error", "No hay citas bíblicas.", null, AlertType.INFO, AppContext.alertLayout);
                timedAlert.setTimeout(2000);
                TimedAlert.showAlert(display, timedAlert, citationsList);
            }
        } else if (c == editCitationCommand) {
            if (citationsList.getSize() > 0) {
                // The record is found by the entry's text, and that text also fills the edit
                // field.
                int recID = recordHelper.findRecordId(citationsStore, citationsList.getString(citationsList.getSelectedIndex()));
                createAddCitationForm(recID, citationsList.getString(citationsList.getSelectedIndex()));
                display.setCurrent(addCitationForm);

            } else {
                TimedAlert timedAlert = new TimedAlert("Error", "No hay citas bíblicas.", null, AlertType.INFO, AppContext.alertLayout);
                timedAlert.setTimeout(2000);
                TimedAlert.showAlert(display, timedAlert, citationsList);
            }

        } else if (c == confirmYesCommand) {
            // Delete-all drops the whole store and reopens it under the same name, so the list
            // shown next is empty.
            if (deleteAllPending) {
                // Delete all
                recordHelper.closeStore(citationsStore);
                recordHelper.deleteStore("biblia");

                citationsStore = recordHelper.openStore(citationsStore, "biblia");
                deleteAllPending = false;
                showCitations();
            } else {
                // Single delete re-reads the list selection at confirm time; the confirmation
                // alert covers the list, so the selection is still the one confirmed.
                int recID = recordHelper.findRecordId(citationsStore, citationsList.getString(citationsList.getSelectedIndex()));
                recordHelper.deleteRecord(citationsStore, recID);
                showCitations();
            }

        } else if (c == confirmNoCommand) {
            deleteAllPending = false;
            showCitations();
        } else if (c == nextChapterCommand) {
            // Next and previous both build a range query from the current query, using their own
            // start number and rangeSize.
            pendingQuery = bibleData.getRangeQuery(currentQuery, nextRangeStart, rangeSize);
            workerTask = 1;
            showLoading();
            Thread t = new Thread(this);
            t.start();
        } else if (c == prevChapterCommand) {
            pendingQuery = bibleData.getRangeQuery(currentQuery, prevRangeStart, rangeSize);
            workerTask = 1;
            showLoading();
            Thread t = new Thread(this);
            t.start();
        } else if (c == viewResultCommand || (d == resultsList && c == ChoiceScreen.selectCommand)) {
            // Ver and selecting an entry both open it. An empty list has no selection, so no
            // index is read.
            if (resultsList.getSize() > 0) {
                // The placeholder line shown when nothing was found is not a result, so choosing
                // it does nothing.
                if (resultsList.getString(resultsList.getSelectedIndex()).indexOf("No se encontraron resultados") == -1) {
                    // resolveResult turns a result line back into a query that loadVerse
                    // understands.
                    pendingQuery = bibleData.resolveResult(resultsList.getString(resultsList.getSelectedIndex()));
                    workerTask = 1;
                    showLoading();
                    Thread t = new Thread(this);
                    t.start();
                }
            }
        } else if (c == previousResultsCommand) {
            // If no results list was ever built, one is made from searchResults before it is
            // shown.
            if (resultsList == null) {
                createResultsList(searchResults);
            }
            display.setCurrent(resultsList);
        } else if (c == saveSettingsCommand) {
            // Settings are saved as task 3 on a separate thread while the loading screen shows.
            showLoading();
            startSaveSettings();
        } else if (c == exitYesCommand || c == errorExitCommand) {
            // The error screen's Salir exits the same way as confirming exit.
            exitApp();
        } else if (c == exitNoCommand) {
            showMenu();
        }

    }

    /**
     * destroyApp is called directly so state is saved and stores closed before notifyDestroyed
     * ends the MIDlet.
     */
    public void exitApp() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }

    public void showMenu() {
        display.setCurrent(menuScreen);
    }

    public void showChapterForm() {
        display.setCurrent(chapterForm);
    }

    public void showTestamentList() {
        display.setCurrent(testamentList);
    }

    public void showBookList() {
        // Before Leer is ever used there is no book list: a passage from Citas or a search
        // whose error returned to the chapter form goes back to the testaments.
        display.setCurrent(bookList == null ? testamentList : bookList);
    }

    public void showSearchForm() {
        if (searchForm == null) {
            createSearchForm();
        }
        display.setCurrent(searchForm);
    }

    /**
     * Rebuilding on every visit makes the list match the store after any add, edit or delete.
     */
    public void showCitations() {
        createCitationsList();
        display.setCurrent(citationsList);
    }

    /**
     * Builds the image menu. The six hot-spot pairs and six links are passed in matching order,
     * and 6 is the count of both arrays. A failure is only printed, leaving menuScreen null.
     */
    private void createMenu() {

        try {
            display = Display.getDisplay(this);
            Displayable[] links = { testamentList, searchForm, citationsList, settingsForm, helpScreen, exitForm };
            int[][] hotSpots = { { 3, 17 }, { 3, 34 }, { 3, 51 }, { 3, 68 }, { 3, 85 }, { 3, 102 } };
            menuScreen = new PageViewCanvas(Display.getDisplay(this), "/menu.png", "/menuitems.png", 6, hotSpots, links, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createExitForm() {
        // Si confirms exit through exitApp; No returns to the menu.
        exitYesCommand = new Command("Si", Command.EXIT, 1);
        exitNoCommand = new Command("No", Command.CANCEL, 1);
        exitForm = new ListScreen("Salir");
        exitForm.append(new InfoItem("", "\u00bfEstá seguro de salir?"));
        exitForm.addCommand(exitYesCommand);
        exitForm.addCommand(exitNoCommand);
        exitForm.setCommandListener(this);
    }

    public void showExitConfirm() {
        display.setCurrent(exitForm);
    }

    /**
     * Built once; later calls keep the existing form and its text. Max. Resultados holds at most
     * two digits and starts at 99. Option index 0 is whole words, index 1 is match case, matching
     * how runSearch reads them.
     */
    private void createSearchForm() {
        if (searchForm == null) {
            previousResultsCommand = new Command("Resultados Anteriores", Command.OK, 0);
            nextSearchCommand = new Command("Siguiente", Command.OK, 0);
            searchField = new TextInputField("Buscar:", "", 50, TextField.ANY, AppContext.fieldLayout);
            maxResultsField = new TextInputField("Max. Resultados:", "99", 2, TextField.NUMERIC, AppContext.fieldLayout);
            String[] options = { "Palabras completas", "Coincidir mayúsculas/minúsculas" };
            searchOptionsChoice = new OptionGroup("", Choice.MULTIPLE, options, null, AppContext.choiceGroupLayout);

            searchForm = new ListScreen("Buscar", AppContext.listLayout);
            searchForm.append(searchField);
            searchForm.append(maxResultsField);
            searchForm.append(searchOptionsChoice);
            searchForm.addCommand(nextSearchCommand);
            searchForm.addCommand(previousResultsCommand);
            searchForm.addCommand(backToMenuCommand);
            searchForm.setCommandListener(this);
        }

    }

    /**
     * Built once, listing old-testament books then new-testament books in one multiple-choice
     * list, so runSearch can read checked names by index.
     */
    private void createSearchScope() {
        if (searchScopeList == null) {

            String[] books = new String[(bibleData.getOldTestamentBooks().length + bibleData.getNewTestamentBooks().length)];
            for (int i = 0; i < bibleData.getOldTestamentBooks().length; i++) {
                books[i] = bibleData.getOldTestamentBooks()[i];
            }
            for (int i = 0; i < bibleData.getNewTestamentBooks().length; i++) {
                books[i + bibleData.getOldTestamentBooks().length] = bibleData.getNewTestamentBooks()[i];
            }
            searchScopeList = new ChoiceScreen("Buscar en:", Choice.MULTIPLE, books, null, AppContext.choiceLayout);

            searchCommand = new Command("Buscar", Command.OK, 0);
            markAllCommand = new Command("Marcar Todos", Command.OK, 0);
            unmarkAllCommand = new Command("Desmarcar Todos", Command.OK, 0);
            backFromSearchCommand = new Command("Atrás", Command.BACK, 3);

            searchScopeList.addCommand(searchCommand);
            searchScopeList.addCommand(markAllCommand);
            searchScopeList.addCommand(unmarkAllCommand);
            searchScopeList.addCommand(backFromSearchCommand);
            searchScopeList.setCommandListener(this);
        }

    }

    /**
     * A new boolean array starts all false, so unmarking needs no loop; marking fills every slot
     * with true first.
     */
    private void setAllSearchScope(boolean state) {
        if (state) {
            boolean[] flags = new boolean[searchScopeList.getSize()];
            for (int i = 0; i < searchScopeList.getSize(); i++) {
                flags[i] = true;
            }
            searchScopeList.setSelectedFlags(flags);
        } else {
            boolean[] flags = new boolean[searchScopeList.getSize()];
            searchScopeList.setSelectedFlags(flags);
        }
    }

    /**
     * Built once; chapter and verse fields are numeric and limited to three characters.
     */
    private void createChapterForm() {
        if (chapterForm == null) {
            backFromChapterCommand = new Command("Atrás", Command.BACK, 3);
            acceptChapterCommand = new Command("Aceptar", Command.OK, 0);
            saveToCitationsCommand = new Command("Guardar en Citas", Command.OK, 0);

            chapterField = new TextInputField("Capitulo:", "", 3, TextField.NUMERIC, AppContext.fieldLayout);
            verseField = new TextInputField("Versiculo: (Opcional)", "", 3, TextField.NUMERIC, AppContext.fieldLayout);
            chapterForm = new ListScreen("", AppContext.listLayout);
            chapterForm.append(chapterField);
            chapterForm.append(verseField);
            chapterForm.addCommand(acceptChapterCommand);
            chapterForm.addCommand(backFromChapterCommand);
            chapterForm.addCommand(saveToCitationsCommand);
            chapterForm.setCommandListener(this);
        }
    }

    private void createTestamentList() {
        // The testament names fill an implicit list whose index becomes selectedTestament.
        testamentList = new ChoiceScreen("Selecciona", Choice.IMPLICIT, bibleData.getTestaments(), null, AppContext.choiceLayout);
        testamentList.addCommand(backToMenuCommand);
        testamentList.setCommandListener(this);
    }

    /**
     * Rebuilds the book list only when the testament differs from the one last built. For example,
     * choosing 0 and then 0 again reuses the list and its selection; choosing 0 then 1 builds a
     * new-testament list.
     */
    private void onTestamentSelected() {
        selectedTestament = testamentList.getSelectedIndex();
        // The title is set here to the testament name; choosing a book replaces it with the book
        // name.
        chapterForm.setTitle(bibleData.getTestaments()[selectedTestament]);
        if (selectedTestament == 0 && selectedTestament != lastTestament) {
            bookList = new ChoiceScreen("Selecciona el Libro", Choice.IMPLICIT, bibleData.getOldTestamentBooks(), null,
                    AppContext.choiceLayout);
            lastTestament = selectedTestament;
            backFromBooksCommand = new Command("Atrás", Command.BACK, 3);
            bookList.addCommand(backFromBooksCommand);
            bookList.setCommandListener(this);
        } else {
            if (selectedTestament != lastTestament) {
                bookList = new ChoiceScreen("Selecciona el Libro", Choice.IMPLICIT, bibleData.getNewTestamentBooks(), null,
                        AppContext.choiceLayout);
                lastTestament = selectedTestament;
                backFromBooksCommand = new Command("Atrás", Command.BACK, 3);
                bookList.addCommand(backFromBooksCommand);
                bookList.setCommandListener(this);
            }
        }
    }

    /**
     * A null array gives an empty list; otherwise the array is kept in searchResults for
     * Resultados Anteriores. The list and its commands are new on every call.
     */
    private void createResultsList(String[] items) {

        if (items == null) {
            resultsList = new ChoiceScreen("Resultados de búsqueda", Choice.IMPLICIT, AppContext.choiceLayout);
        } else {
            resultsList = new ChoiceScreen("Resultados de búsqueda", Choice.IMPLICIT, items, null, AppContext.choiceLayout);
            searchResults = items;
        }
        viewResultCommand = new Command("Ver", Command.OK, 0);
        newSearchCommand = new Command("Buscar Nueva Palabra", Command.OK, 0);

        resultsList.addCommand(viewResultCommand);
        resultsList.addCommand(newSearchCommand);
        resultsList.addCommand(backToMenuCommand);
        resultsList.setCommandListener(this);

    }

    /**
     * Rebuilt from all records of the citations store. The commands for the add form and the
     * delete alert are recreated here too, so those screens must be built after this call for
     * their commands to match commandAction.
     */
    private void createCitationsList() {
        confirmYesCommand = new Command("Si", Command.OK, 0);
        confirmNoCommand = new Command("No", Command.CANCEL, 1);
        addCitationCommand = new Command("Agregar", Command.SCREEN, 1);
        editCitationCommand = new Command("Editar", Command.SCREEN, 1);
        deleteCitationCommand = new Command("Borrar", Command.SCREEN, 1);
        deleteAllCommand = new Command("Borrar Todo", Command.SCREEN, 1);
        goToCitationCommand = new Command("Ir a Cita", Command.SCREEN, 1);
        saveCitationCommand = new Command("Guardar", Command.SCREEN, 1);
        saveEditCitationCommand = new Command("Guardar", Command.SCREEN, 1);
        cancelCommand = new Command("Cancelar", Command.BACK, 3);

        citationsList = new ChoiceScreen("Citas Biblicas", Choice.IMPLICIT, recordHelper.readAllRecords(citationsStore), null,
                AppContext.choiceLayout);

        citationsList.addCommand(addCitationCommand);
        citationsList.addCommand(goToCitationCommand);
        citationsList.addCommand(editCitationCommand);
        citationsList.addCommand(deleteCitationCommand);
        citationsList.addCommand(deleteAllCommand);
        citationsList.addCommand(backToMenuCommand);
        citationsList.setCommandListener(this);

    }

    /**
     * Builds a fresh form with the given text. recordID 0 means a new citation saved with Guardar;
     * any other ID is stored in editedCitationId and saved through the edit command.
     */
    private void createAddCitationForm(int recordID, String record) {
        addCitationForm = new ListScreen("Agregar Cita", AppContext.listLayout);
        citationField = new TextInputField("Cita: ", record, 50, TextField.ANY, AppContext.fieldLayout);
        addCitationForm.append(citationField);
        if (recordID == 0) {
            addCitationForm.addCommand(saveCitationCommand);
        } else {
            editedCitationId = recordID;
            addCitationForm.addCommand(saveEditCitationCommand);
        }
        addCitationForm.addCommand(cancelCommand);
        addCitationForm.setCommandListener(this);
    }

    private void showDeleteConfirm(String data) {
        if (data.equals("todo")) {
            deleteAllPending = true;
        }
        String strToDelete;
        if (deleteAllPending) {
            strToDelete = "todo";
        } else {
            strToDelete = data;
        }
        confirmAlert = new TimedAlert("Borrar", "\u00BfEst\u00E1 seguro de borrar " + strToDelete + "?", null,
                AlertType.CONFIRMATION, AppContext.alertLayout);
        confirmAlert.setTimeout(Alert.FOREVER);
        confirmAlert.addCommand(confirmYesCommand);
        confirmAlert.addCommand(confirmNoCommand);
        confirmAlert.setCommandListener(this);

    }

    /**
     * Built once. The exclusive font-size choice has four options whose index 0 to 3 maps to a
     * pair of font images in applyFontSettings.
     */
    public void createSettingsForm() {
        if (settingsForm == null) {
            String[] sizeOptions = { "Pequeño", "Mediano", "Grande", "Muy Grande" };
            String[] colorOptions = { "Azul", "Negro" };
            fontSizeChoice = new OptionGroup("Tamaño de Fuente", Choice.EXCLUSIVE, sizeOptions, null, AppContext.choiceGroupLayout);
            saveSettingsCommand = new Command("Guardar", Command.OK, 0);

            settingsForm = new ListScreen("Preferencias", AppContext.listLayout);
            settingsForm.append(fontSizeChoice);
            settingsForm.addCommand(saveSettingsCommand);
            settingsForm.addCommand(backToMenuCommand);
            settingsForm.setCommandListener(this);
        }

    }

    /**
     * Shows a form whose only command is Salir, which ends the application through exitApp.
     */
    private void showErrorAlert(String error, String text) {
        errorExitCommand = new Command("Salir", Command.EXIT, 1);
        ListScreen list = new ListScreen(error, AppContext.alertLayout);
        list.addCommand(errorExitCommand);
        list.setCommandListener(this);
        list.appendText(text);
        display.setCurrent(list);
    }

    /**
     * Opens the reader at textPosition on a new canvas. Running out of memory while building it
     * shows the error form instead.
     */
    public void showReader(int textPosition) {

        try {
            // Position and value are saved before the canvas is built, which reads them from
            // readingState.
            readingState.setPosition(0);
            readingState.setCurrentValue(textPosition);
            readingState.saveState();
            readerScreen = new BibleCanvas(display, readingState, this, fontImagePath, rotatedFontImagePath);
            readerScreen.normalImagePath = fontImagePath;
            readerScreen.rotatedImagePath = rotatedFontImagePath;
            try {
                readerScreen.setText(new TextBuffer(verseText));
            } catch (IOException e) {

                e.printStackTrace();
            }

            display.setCurrent(readerScreen);

        } catch (OutOfMemoryError ome) {
            showErrorAlert("Error",
                    "El texto es muy grande! favor de mandar un correo a soporte@correo.example con los pasos para llegar a este error.");
        }
    }

    /**
     * Built once and reused for every load; its Atrás command returns to the chapter form.
     */
    public void showLoading() {
        if (loadingForm == null) {
            backFromLoadingCommand = new Command("Atrás", Command.BACK, 3);
            loadingForm = new ListScreen("gBiblia 2.0", AppContext.loadingLayout);
            InfoItem info = new InfoItem("", "Cargando...", AppContext.infoLayout);
            loadingForm.append(info);
            loadingForm.addCommand(backFromLoadingCommand);
            loadingForm.setCommandListener(this);
        }
        display.setCurrent(loadingForm);
    }

    /**
     * Two-line progress screen. A null text counts as empty, and an empty text leaves that line as
     * it is. For example, ("Buscando...", "\nEncontrados: 0") builds both lines, and a later ("",
     * "\nEncontrados: 5") replaces only the second.
     */
    public void showProgress(String text, String text2) {
        if (text == null) {
            text = "";
        }

        if (text2 == null) {
            text2 = "";
        }

        if (progressForm == null) {
            progressForm = new ListScreen("Buscando", AppContext.loadingLayout);
            InfoItem info = new InfoItem("", text, AppContext.infoLayout);
            progressForm.append(info);

            InfoItem info2 = new InfoItem("", text2, AppContext.infoLayout);
            progressForm.append(info2);

        } else {
            InfoItem info;
            InfoItem info2;
            if (!text.equals("")) {
                // keep the second line's text while replacing the first line
                InfoItem previous = (InfoItem) progressForm.getItem(1);
                progressForm.deleteAll();
                info = new InfoItem("", text, AppContext.infoLayout);
                progressForm.append(info);
                info2 = new InfoItem("", previous.getText(), AppContext.infoLayout);
                progressForm.append(info2);
            }
            if (!text2.equals("")) {
                // Removing item 1 and appending puts the new text back as the second line.
                progressForm.delete(1);
                info2 = new InfoItem("", text2, AppContext.infoLayout);
                progressForm.append(info2);
            }
        }

        display.setCurrent(progressForm);
    }

    /**
     * Like the previous-chapter command, but the range query uses rangeEnd as its last argument
     * instead of rangeSize.
     */
    public void loadChapterRange() {
        pendingQuery = bibleData.getRangeQuery(currentQuery, prevRangeStart, rangeEnd);
        workerTask = 1;
        showLoading();
        Thread t = new Thread(this);
        t.start();
    }

    public void showSearchScope() {
        display.setCurrent(searchScopeList);
    }

    /**
     * action 0 returns to the menu after saving; 1 reloads the current passage with the new font.
     */
    public void showFontSettings(int action) {
        afterSettingsTarget = action;
        display.setCurrent(settingsForm);
    }

    /**
     * Same request as the previous-chapter command, callable from other classes.
     */
    public void loadPrevChapterRange() {
        pendingQuery = bibleData.getRangeQuery(currentQuery, prevRangeStart, rangeSize);
        workerTask = 1;
        showLoading();
        Thread t = new Thread(this);
        t.start();
    }

    public void startSaveSettings() {
        // Task code before thread start, as run reads it once.
        workerTask = 3;
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Maps the selected index to a font image pair, for example index 2 to "/font_3.png" and
     * "/font_3t.png". It then drops and recreates the options store so the index is its first
     * record, record ID 1, which loadSettings reads.
     */
    private void applyFontSettings() {
        int selected = fontSizeChoice.getSelectedIndex();
        switch (selected) {
            case 0:
                fontImagePath = "/font_1.png";
                rotatedFontImagePath = "/font_1t.png";
                break;
            case 1:
                fontImagePath = "/font_2.png";
                rotatedFontImagePath = "/font_2t.png";
                break;
            case 2:
                fontImagePath = "/font_3.png";
                rotatedFontImagePath = "/font_3t.png";
                break;
            case 3:
                fontImagePath = "/font_4.png";
                rotatedFontImagePath = "/font_4t.png";
                break;
        }

        recordHelper.closeStore(optionsStore);
        recordHelper.deleteStore("opciones");
        optionsStore = recordHelper.openStore(citationsStore, "opciones");
        recordHelper.insertRecord(optionsStore, fontSizeChoice.getSelectedIndex() + "");

        // A target of 0 returns to the menu once saving is done.
        if (afterSettingsTarget == 0) {
            showMenu();
        }
        // A target of 1 reloads the current query as task 1 on another thread, so the reader is
        // rebuilt with the new font images.
        if (afterSettingsTarget == 1) {
            pendingQuery = currentQuery;
            workerTask = 1;
            Thread t = new Thread(this);
            t.start();
        }

        // Recorded last, so leaving settings later restores this newly saved index.
        fontSizeIndex = fontSizeChoice.getSelectedIndex();

    }

    /**
     * Collects the checked book names in list order and passes the search text, match case (option
     * 1) and whole words (option 0) to BibleData. Each result is shown as its first two parts
     * joined by " | ". No result gives a single placeholder line, which commandAction ignores when
     * selected.
     */
    public void runSearch() {
        Vector books = new Vector();
        boolean[] flags = new boolean[searchScopeList.getSize()];
        searchScopeList.fillSelectedFlags(flags);
        for (int i = 0; i < searchScopeList.getSize(); i++) {
            if (flags[i]) {
                books.addElement(searchScopeList.getString(i));
            }

        }

        searchFlags = new boolean[searchOptionsChoice.getSize()];
        searchOptionsChoice.fillSelectedFlags(searchFlags);

        Vector results = bibleData.searchVerses(books, searchField.getText(), searchFlags[1], searchFlags[0]);
        String[] resultArr;
        if (results.size() > 0) {

            int cnt = 0;
            resultArr = new String[results.size()];
            Enumeration e = results.elements();
            while (e.hasMoreElements()) {
                String[] result = (String[]) e.nextElement();
                resultArr[cnt] = result[0] + " | " + result[1];
                cnt++;
            }
        } else {
            resultArr = new String[1];
            resultArr[0] = "No se encontraron resultados con: " + searchField.getText();

        }
        createResultsList(resultArr);
        display.setCurrent(resultsList);

    }

    /**
     * Resolves pendingQuery to text and opens the reader. A single space skips fetchText and shows
     * a blank text; an empty query shows a fixed heading line. Error markers in the text return to
     * the chapter form with an alert.
     */
    public void loadVerse() {
        String data = "";
        String origQuery = pendingQuery;
        int startPosition = 0;
        // The query becomes currentQuery before loading, so next and previous work from it even
        // when loading fails.
        currentQuery = origQuery;
        if (!pendingQuery.equals("")) {
            if (pendingQuery.equals(" ")) {
                data = " ";
            } else {
                data = bibleData.fetchText(pendingQuery, true);
                // fetchText returns the text followed by "~~" and a number, which becomes the
                // starting position for the reader. For "abc~~12", startPosition is 12 and data
                // is "abc".
                startPosition = Integer.parseInt(data.substring(data.indexOf("~~") + 2, data.length()));
                data = data.substring(0, data.indexOf("~~"));
            }
        }

        // The error markers are checked anywhere in the text, so a passage containing one of these
        // words is treated as an error.
        if (data.indexOf("NoLeerArchivo") >= 0) {
            lastError = "";
            // The book name in this message is the query's, before its comma: the passage may
            // come from Citas or a search, not from the book list.
            String strError = "No se encontró el libro " + origQuery.substring(0, origQuery.indexOf(',')).trim();
            TimedAlert timedAlert = new TimedAlert("Error", strError, null, AlertType.INFO, AppContext.alertLayout);
            timedAlert.setTimeout(2000);
            TimedAlert.showAlert(display, timedAlert, chapterForm);
        } else if (data.indexOf("error1") >= 0) {
            lastError = "";

            TimedAlert timedAlert = new TimedAlert("Error", "Escriba por lo menos el capítulo del libro.", null, AlertType.INFO,
                    AppContext.alertLayout);
            timedAlert.setTimeout(2000);
            TimedAlert.showAlert(display, timedAlert, chapterForm);
        } else if (data.indexOf("error2") >= 0) {
            lastError = "";
            TimedAlert timedAlert = new TimedAlert("Error", "La cita es inválida.", null, AlertType.INFO, AppContext.alertLayout);
            timedAlert.setTimeout(2000);
            TimedAlert.showAlert(display, timedAlert, chapterForm);
        } else {

            if (data.equals("")) {
                // An empty result is replaced with a fixed heading line so the reader always has
                // text to show.
                data = "\nReina Valera 1960 ";
            }

            verseText = data.trim();

            // The position parsed after the "~~" marker becomes the reader's starting point.
            showReader(startPosition);
        }
    }

    /**
     * Each started thread runs exactly the one task whose code is in workerTask when it gets here;
     * it reads the field once, so a task set later for another thread does not run here too.
     */
    public void run() {
        // The task code is copied once, so a later thread changing workerTask does not affect this
        // thread. Only one branch runs, since the codes are distinct.
        int task = workerTask;
        if (task == 0) {
            loadSettings();
        }

        if (task == 1) {
            loadVerse();
        }

        if (task == 2) {
            runSearch();
        }

        if (task == 3) {
            applyFontSettings();
        }
    }
}
