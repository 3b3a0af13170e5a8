import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The books and their text. A book's text is the resource /libroN.txt, N being its place in the
 * Bible (Génesis 1 … Malaquías 39, Mateo 40 … Apocalipsis 66): UTF-8, one verse a line, written
 * "chapter:verse text". A book without that resource has no text.
 */
public class BibleData {

    private BibliaMidlet midlet;

    private String[]     testaments        = { "Antiguo Testamento", "Nuevo Testamento" };

    private String[]     oldTestamentBooks = { "Génesis", "Éxodo", "Levítico", "Números", "Deuteronomio", "Josué", "Jueces", "Rut",
            "1 Samuel", "2 Samuel", "1 Reyes", "2 Reyes", "1 Crónicas", "2 Crónicas", "Esdras", "Nehemías", "Ester", "Job", "Salmos",
            "Proverbios", "Eclesiastés", "Cantares", "Isaías", "Jeremías", "Lamentaciones", "Ezequiel", "Daniel", "Oseas", "Joel",
            "Amós", "Abdías", "Jonás", "Miqueas", "Nahúm", "Habacuc", "Sofonías", "Hageo", "Zacarías", "Malaquías" };

    private String[]     newTestamentBooks = { "Mateo", "Marcos", "Lucas", "Juan", "Hechos", "Romanos", "1 Corintios", "2 Corintios",
            "Gálatas", "Efesios", "Filipenses", "Colosenses", "1 Tesalonicenses", "2 Tesalonicenses", "1 Timoteo", "2 Timoteo", "Tito",
            "Filemón", "Hebreos", "Santiago", "1 Pedro", "2 Pedro", "1 Juan", "2 Juan", "3 Juan", "Judas", "Apocalipsis" };

    public BibleData(BibliaMidlet midlet) {
        this.midlet = midlet;
    }

    public String[] getTestaments() {
        return testaments;
    }

    public String[] getOldTestamentBooks() {
        return oldTestamentBooks;
    }

    public String[] getNewTestamentBooks() {
        return newTestamentBooks;
    }

    /**
     * query is "Book, chapter" or "Book, chapter:verse". The answer is the chapter with the book and
     * chapter on top and each verse numbered on its own line; with withOffset, "~~" and the byte
     * offset (getBytes(), as TextBuffer counts) where the asked verse starts, 0 with no verse,
     * follow. Errors: "error1" when there is no chapter, "error2" when the book is unknown or the
     * chapter or verse is out of range or no number, "NoLeerArchivo" when the book has no text.
     */
    public String fetchText(String query, boolean withOffset) {
        int comma = query.indexOf(',');
        String place = comma < 0 ? "" : query.substring(comma + 1).trim();
        String book = comma < 0 ? query.trim() : query.substring(0, comma).trim();
        int number = bookNumber(book);
        String answer;
        int offset = 0;

        if (place.equals("")) {
            answer = "error1";
        } else if (number == 0) {
            answer = "error2";
        } else {
            Vector lines = readBook(number);
            if (lines == null) {
                answer = "NoLeerArchivo";
            } else {
                try {
                    int colon = place.indexOf(':');
                    int chapter = Integer.parseInt(colon < 0 ? place : place.substring(0, colon).trim());
                    int verse = colon < 0 ? 0 : Integer.parseInt(place.substring(colon + 1).trim());
                    StringBuffer text = new StringBuffer(book + " " + chapter + "\n\n");
                    boolean chapterFound = false;
                    boolean verseFound = verse == 0;
                    for (int i = 0; i < lines.size(); i++) {
                        String line = (String) lines.elementAt(i);
                        if (line.startsWith(chapter + ":")) {
                            chapterFound = true;
                            if (line.startsWith(chapter + ":" + verse + " ")) {
                                verseFound = true;
                                offset = text.toString().getBytes().length;
                            }
                            text.append(line.substring(line.indexOf(':') + 1)).append('\n');
                        }
                    }
                    answer = chapterFound && verseFound ? text.toString() : "error2";
                } catch (NumberFormatException e) {
                    answer = "error2";
                }
            }
        }
        return withOffset ? answer + "~~" + offset : answer;
    }

    /**
     * The query of the chapter that lies chapters away from the query's chapter: forward when
     * direction is 1, back otherwise. The reader's # passes (1, 1) and its * (1, 2). A query with no
     * chapter number comes back as it is, and fetchText then answers its error.
     */
    public String getRangeQuery(String query, int chapters, int direction) {
        int comma = query.indexOf(',');
        if (comma < 0) {
            return query;
        }
        String place = query.substring(comma + 1).trim();
        if (place.indexOf(':') >= 0) {
            place = place.substring(0, place.indexOf(':'));
        }
        try {
            int chapter = Integer.parseInt(place.trim()) + (direction == 1 ? chapters : -chapters);
            return query.substring(0, comma) + ", " + chapter;
        } catch (NumberFormatException e) {
            return query;
        }
    }

    /**
     * Searches the named books in order and answers {reference, verse text} for each verse that
     * holds text, at most as many as the Max. Resultados field says. A whole word has no letter
     * (TextBuffer.isLetter) on either side. Books without text are passed over.
     */
    public Vector searchVerses(Vector books, String text, boolean matchCase, boolean wholeWord) {
        Vector results = new Vector();
        int max = 99;
        try {
            max = Integer.parseInt(midlet.maxResultsField.getText());
        } catch (NumberFormatException e) {
            // An empty field keeps the form's default.
        }
        String word = matchCase ? text : text.toLowerCase();

        for (int b = 0; b < books.size() && results.size() < max; b++) {
            String book = (String) books.elementAt(b);
            Vector lines = readBook(bookNumber(book));
            for (int i = 0; lines != null && i < lines.size() && results.size() < max; i++) {
                String line = (String) lines.elementAt(i);
                int space = line.indexOf(' ');
                String verse = line.substring(space + 1);
                if (contains(matchCase ? verse : verse.toLowerCase(), word, wholeWord)) {
                    results.addElement(new String[] { book + ", " + line.substring(0, space), verse });
                    midlet.showProgress(null, "\nEncontrados: " + results.size());
                }
            }
        }
        return results;
    }

    private boolean contains(String verse, String word, boolean wholeWord) {
        int at = verse.indexOf(word);
        while (at >= 0) {
            int end = at + word.length();
            if (!wholeWord
                    || ((at == 0 || !TextBuffer.isLetter(verse.charAt(at - 1))) && (end >= verse.length() || !TextBuffer.isLetter(verse.charAt(end))))) {
                return true;
            }
            at = verse.indexOf(word, at + 1);
        }
        return false;
    }

    /**
     * A results entry is "reference | text"; the reference is the query that opens the verse.
     */
    public String resolveResult(String entry) {
        int bar = entry.indexOf(" | ");
        return bar < 0 ? entry : entry.substring(0, bar);
    }

    /**
     * The book's place in the Bible, from 1, or 0 for a name that is in neither list.
     */
    private int bookNumber(String name) {
        for (int i = 0; i < oldTestamentBooks.length; i++) {
            if (oldTestamentBooks[i].equals(name)) {
                return i + 1;
            }
        }
        for (int i = 0; i < newTestamentBooks.length; i++) {
            if (newTestamentBooks[i].equals(name)) {
                return oldTestamentBooks.length + i + 1;
            }
        }
        return 0;
    }

    /**
     * The book's lines, or null when it has no text.
     */
    private Vector readBook(int number) {
        InputStream in = getClass().getResourceAsStream("/libro" + number + ".txt");
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            }
            if (start < text.length()) {
                lines.addElement(text.substring(start));
            }
            return lines;
        } catch (IOException e) {
            return null;
        }
    }
}
