/*
 * Keeps the interface's look in static state: initialize lists which theme tables exist, and
 * setTheme reads one from the class path, converts the few object-valued attributes, lays the
 * chosen default font on top and hands the table to UIManager, then refreshes the form on screen
 * and its chain of back forms on the main thread. The chosen font survives later theme changes
 * because both setTheme and setDefaultFont write it into the properties they pass, and it can be
 * saved and restored as a MessageNode. Other helpers set one style attribute across all style
 * states and look up theme styles, using the last applied table to tell whether a UIID is styled.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.FontImage;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.plaf.Border;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.plaf.UIManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Static helpers for the Codename One interface: the main (EDT) thread, component styles, the
 * application-wide default font and the themes.
 *
 * A theme is a plain UTF-8 table of Codename One theme properties on the class path,
 * /themes/&lt;name&gt;.properties, with keys such as "Button.bgColor" or "Button.sel#fgColor". Most
 * values are passed on as text, as Codename One reads them (colors in hex, "top,bottom,left,right"
 * for padding and margin); the few attributes that Codename One wants as objects are converted
 * when the table is read: align (an integer), padUnit and marUnit ("2,2,2,2", one unit per side,
 * 2 = millimeters) and border ("empty", "line,&lt;mm&gt;,&lt;color&gt;" or
 * "underline,&lt;mm&gt;,&lt;color&gt;").
 */
public class InterfaceUtilities {

    /**
     * These names double as the table file names, as in /themes/THEME_FORM_LIGHT.properties, and a
     * name read from the preferences is used as a file name the same way.
     */
    private static final String THEME_LIGHT = "THEME_FORM_LIGHT";
    private static final String THEME_DARK = "THEME_FORM_DARK";

    private static final String THEME_PATH = "/themes/";
    private static final String THEME_EXTENSION = ".properties";
    private static final String THEME_ENCODING = "UTF-8";

    /**
     * Names of the node and its children written by serializeDefaultFont and matched by
     * parseDefaultFont.
     */
    private static final String FONT_NODE = "font";
    private static final String FONT_FACE = "face";
    private static final String FONT_STYLE = "style";
    private static final String FONT_SIZE = "size";

    /** The theme names whose tables exist, in the order they are offered. */
    private static Vector<String> themeVector = null;
    /** The table of the theme applied last, or null before any theme was applied. */
    private static Hashtable<String, Object> themeProps = null;
    /** The font chosen by the user, or null while the theme's own font is used. */
    private static Font defaultFont = null;

    /**
     * Lists the themes whose tables are on the class path. Runs at start, before the theme is
     * loaded.
     */
    public static void initialize() {
        Vector<String> vector = new Vector<String>();
        String[] names = { THEME_LIGHT, THEME_DARK };
        for (int i = 0; i < names.length; i++) {
            // Only existence is tested; the stream is closed unread.
            InputStream inputStream = getThemeStream(names[i]);
            if (inputStream == null) continue;
            vector.addElement(names[i]);
            try {
                inputStream.close();
            } catch (IOException e) {
                /*NOP*/
            }
        }
        // The field is replaced by the finished list; a table missing from the class path is
        // simply not offered.
        themeVector = vector;
    }

    /**
     * True on the Codename One event dispatch thread, where the forms are built and shown.
     */
    public static boolean isMainThread() {
        return Display.getInstance().isEdt();
    }

    /**
     * Always posts the runnable to the end of the event dispatch thread's queue, even when called
     * on that thread; callers that want it at once test isMainThread first.
     */
    public static void runOnMainThread(Runnable runnable) {
        Display.getInstance().callSerially(runnable);
    }

    /**
     * Android phones have no hardware soft keys, so the forms show their soft buttons (OK, Back,
     * Cancel) in a bar of their own.
     */
    public static boolean hasButtonBar() {
        return true;
    }

    /**
     * Sets one style attribute on every style state of the component alone.
     */
    public static void componentSetStyle(Component component, String attribute, Object value) {
        componentSetStyle(component, attribute, value, null, false);
    }

    /**
     * Sets one style attribute ("align" with an Integer, "font" with a Font, "fgColor" with an
     * Integer RGB) on every style state of the component. selectedValue, when not null, is used
     * for the selected and pressed states instead of value. With includeChildren the attribute is
     * also set on every component inside a container. A value of the wrong type is ignored.
     */
    public static void componentSetStyle(Component component, String attribute, Object value, Object selectedValue, boolean includeChildren) {
        if (component == null || attribute == null || value == null) return;
        // With selectedValue null all four states get value; otherwise unselected and disabled get
        // value and selected and pressed get selectedValue.
        Object valueSelected = (selectedValue != null) ? selectedValue : value;
        setStyleAttribute(component.getUnselectedStyle(), attribute, value);
        setStyleAttribute(component.getDisabledStyle(), attribute, value);
        setStyleAttribute(component.getSelectedStyle(), attribute, valueSelected);
        setStyleAttribute(component.getPressedStyle(), attribute, valueSelected);
        // Children are visited depth first with the same two values; without includeChildren only
        // this component changes.
        if (includeChildren && (component instanceof Container)) {
            Container container = (Container) component;
            for (int i = 0; i < container.getComponentCount(); i++) {
                componentSetStyle(container.getComponentAt(i), attribute, value, selectedValue, true);
            }
        }
        component.repaint();
    }

    /**
     * Sets the attribute on one style; an unknown attribute or a value of the wrong type does
     * nothing.
     */
    private static void setStyleAttribute(Style style, String attribute, Object value) {
        if (style == null) return;
        // The attribute names are Codename One's Style constants, the same words that end theme
        // keys.
        if (attribute.equals(Style.FG_COLOR)) {
            if (value instanceof Integer) style.setFgColor(((Integer) value).intValue());
        } else if (attribute.equals(Style.ALIGNMENT)) {
            if (value instanceof Integer) style.setAlignment(((Integer) value).intValue());
        } else if (attribute.equals(Style.FONT)) {
            if (value instanceof Font) style.setFont((Font) value);
        }
    }

    /**
     * A copy of the current theme's style for the UIID: the selected style if isSelected, else
     * the unselected one. When the UIID is empty or the applied theme table does not style it,
     * defaultStyle is returned instead (callers pass null to learn that no style was found).
     */
    public static Style getComponentStyle(String uiid, boolean isSelected, Style defaultStyle) {
        if (Utilities.isStringEmpty(uiid, true) || !isThemeUIID(uiid)) return defaultStyle;
        UIManager manager = UIManager.getInstance();
        return isSelected ? manager.getComponentSelectedStyle(uiid) : manager.getComponentStyle(uiid);
    }

    /**
     * True when the applied theme table has a key for the UIID.
     */
    private static boolean isThemeUIID(String uiid) {
        Hashtable<String, Object> props = themeProps;
        if (props == null) return false;
        // The dot keeps similar UIIDs apart: "Button" matches "Button.bgColor" and
        // "Button.sel#fgColor" but not "ButtonBar.bgColor".
        String prefix = uiid + ".";
        Enumeration<String> keys = props.keys();
        while (keys.hasMoreElements()) {
            if (keys.nextElement().startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * The font chosen with setDefaultFont, or else the font the theme gives to labels.
     */
    public static Font getDefaultFont() {
        if (defaultFont != null) return defaultFont;
        // Without a chosen font, the theme's Label style decides, so this follows every theme
        // change.
        return UIManager.getInstance().getComponentStyle("Label").getFont();
    }

    /**
     * True for a platform system font (Font.createSystemFont), whose face, size and style are
     * meaningful; false for bitmap and TrueType fonts.
     */
    public static boolean isNativeFont(Font font) {
        // The exact class test rejects Font subclasses, and the TTF test rejects TrueType fonts
        // that are of class Font itself.
        return (font != null) && (font.getClass() == Font.class) && !font.isTTFNativeFont();
    }

    /**
     * Makes the font the default of every style (the theme's default font, which every UIID
     * without its own font uses), keeps it for later theme changes and refreshes the current
     * form.
     */
    public static void setDefaultFont(Font font) {
        if (font == null) return;
        defaultFont = font;
        // A table with only the two font keys is merged with addThemeProps, so the rest of the
        // applied theme stays as it is.
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        putDefaultFont(props);
        UIManager.getInstance().addThemeProps(props);
        refreshCurrentForm();
    }

    /**
     * Adds the chosen font as the font of the default and default selected styles.
     */
    private static void putDefaultFont(Hashtable<String, Object> props) {
        // With no chosen font the table is left alone and the theme's own fonts apply.
        if (defaultFont == null) return;
        props.put(Style.FONT, defaultFont);
        props.put("sel#" + Style.FONT, defaultFont);
    }

    /**
     * A node with the face, style and size of the chosen font, or null when none was chosen or
     * it is not a system font.
     */
    public static MessageNode serializeDefaultFont() {
        Font font = defaultFont;
        // isNativeFont is false for null, so no chosen font also gives null.
        if (!isNativeFont(font)) return null;
        MessageNode node = new MessageNode();
        node.setName(FONT_NODE);
        // Face, style and size are written as decimal text of Codename One's font constants.
        node.addChild(FONT_FACE, Integer.toString(font.getFace()));
        node.addChild(FONT_STYLE, Integer.toString(font.getStyle()));
        node.addChild(FONT_SIZE, Integer.toString(font.getSize()));
        return node;
    }

    /**
     * Reads a node written by serializeDefaultFont and makes that system font the default.
     * Missing values are the system face, plain style and medium size.
     */
    public static void parseDefaultFont(MessageNode node) {
        if (node == null) return;
        int face = Font.FACE_SYSTEM;
        int style = Font.STYLE_PLAIN;
        int size = Font.SIZE_MEDIUM;
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++) {
            MessageNode child = node.getChild(i);
            if (child == null) continue;
            // Names are trimmed and lower-cased before matching, so " Face " counts as face;
            // unknown names are skipped.
            String name = child.getName().trim().toLowerCase();
            if (name.equals(FONT_FACE)) {
                face = Utilities.stringToInteger(child.getText(), face);
            } else if (name.equals(FONT_STYLE)) {
                style = Utilities.stringToInteger(child.getText(), style);
            } else if (name.equals(FONT_SIZE)) {
                size = Utilities.stringToInteger(child.getText(), size);
            }
        }
        // Even a node with no children replaces the chosen font and refreshes the form.
        setDefaultFont(Font.createSystemFont(face, style, size));
    }

    /**
     * The names of the themes found by initialize (THEME_FORM_LIGHT, THEME_FORM_DARK); null
     * before initialize.
     */
    public static Vector getThemeVector() {
        return themeVector;
    }

    /**
     * Loads the named theme table and applies it to the whole application, with the chosen
     * default font on top, then refreshes the current form. A null name means the theme stored in
     * the preferences, or THEME_FORM_DARK when none is stored (Preferences.setThemeName stores dark for
     * anything but THEME_FORM_LIGHT). Returns false, leaving the theme
     * as it was, when the table cannot be read.
     */
    public static boolean setTheme(String name) {
        // Only null consults the preferences; an empty name, given or stored, becomes THEME_DARK.
        if (name == null) name = Preferences.getInstance().getThemeName();
        if (Utilities.isStringEmpty(name, true)) name = THEME_DARK;
        Hashtable<String, Object> props = loadTheme(name);
        // Nothing has changed yet at this point: UIManager, themeProps and the form stay as they
        // were.
        if (props == null) return false;
        // Putting the chosen font into the table keeps it across theme changes, since
        // setThemeProps replaces the whole theme.
        putDefaultFont(props);
        UIManager.getInstance().setThemeProps(props);
        // Kept only after it is applied, so isThemeUIID reads the theme in use.
        themeProps = props;
        refreshCurrentForm();
        return true;
    }

    /**
     * The theme table of the given name on the class path, or null when there is none.
     */
    private static InputStream getThemeStream(String name) {
        // For example THEME_FORM_DARK is read from /themes/THEME_FORM_DARK.properties.
        return InterfaceUtilities.class.getResourceAsStream(THEME_PATH + name + THEME_EXTENSION);
    }

    /**
     * Reads the theme table into theme properties, or null when it is missing or unreadable.
     */
    private static Hashtable<String, Object> loadTheme(String name) {
        InputStream inputStream = getThemeStream(name);
        if (inputStream == null) return null;
        Properties properties = new Properties();
        try {
            // An explicit UTF-8 reader is needed because Properties.load on a bare stream reads
            // ISO-8859-1.
            properties.load(new InputStreamReader(inputStream, THEME_ENCODING));
        } catch (IOException e) {
            Utilities.log("InterfaceUtilities: cannot read theme " + name + ": " + e);
            return null;
        } finally {
            // The stream is closed on both the success and the failure path.
            try {
                inputStream.close();
            } catch (IOException e) {
                /*NOP*/
            }
        }
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        Enumeration<?> keys = properties.propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Values are trimmed before conversion, so trailing spaces after a number or a border
            // do not break parsing.
            Object value = parseThemeValue(key, properties.getProperty(key).trim());
            if (value != null) props.put(key, value);
        }
        return props;
    }

    /**
     * Converts the value of the attributes that Codename One reads as objects; every other value
     * stays text. An unknown border gives null, and the key is then left out.
     */
    private static Object parseThemeValue(String key, String value) {
        // Keys starting with @ are never converted, whatever they end with.
        if (key.startsWith("@")) return value;
        // The attribute is the text after the last dot or #: in "Button.sel#fgColor" the dot is at
        // 6 and # at 10, giving "fgColor"; a key with neither gives the whole key.
        String attribute = key.substring(Math.max(key.lastIndexOf('.'), key.lastIndexOf('#')) + 1);
        if (attribute.equals(Style.ALIGNMENT)) {
            // Integer.valueOf throws NumberFormatException on non-numeric text, and neither this
            // method nor loadTheme catches it; the same holds for the unit and border numbers
            // below.
            return Integer.valueOf(value);
        }
        if (attribute.equals(Style.PADDING_UNIT) || attribute.equals(Style.MARGIN_UNIT)) {
            String[] parts = value.split(",");
            // One byte per comma-separated part, so "2,2,2,2" gives {2, 2, 2, 2}.
            byte[] units = new byte[parts.length];
            for (int i = 0; i < parts.length; i++) units[i] = Byte.parseByte(parts[i].trim());
            return units;
        }
        if (attribute.equals(Style.BORDER)) {
            String[] parts = value.split(",");
            String type = parts[0].trim();
            // "empty" needs nothing after it; the other types need a thickness and a color.
            if (type.equals("empty")) return Border.createEmpty();
            if (parts.length < 3) return null;
            float thickness = Float.parseFloat(parts[1].trim());
            // The color is hex digits without a prefix, so "line,0.5,ff0000" gives a line of
            // thickness 0.5 and color 0xff0000.
            int color = Integer.parseInt(parts[2].trim(), 16);
            if (type.equals("line")) return Border.createLineBorder(thickness, color);
            if (type.equals("underline")) return Border.createUnderlineBorder(thickness, color);
            return null;
        }
        return value;
    }

    /**
     * Draws again, in the colors of their new style, the material icons that
     * FontImage.setMaterialIcon(Label, char) gave to the labels under component; unlike
     * Label.setMaterialIcon it does not keep the icon for refreshTheme.
     */
    private static void refreshMaterialIcons(Component component) {
        // Labels whose getMaterialIcon is set are left to refreshTheme; only a FontImage icon can
        // hold a material glyph.
        if ((component instanceof Label) && (((Label) component).getMaterialIcon() == 0) && (((Label) component).getIcon() instanceof FontImage)) {
            // A material icon is one character of the font's private use area.
            String text = ((FontImage) ((Label) component).getIcon()).getText();
            if ((text != null) && (text.length() == 1) && (text.charAt(0) >= '\ue000') && (text.charAt(0) <= '\uf8ff')) {
                FontImage.setMaterialIcon((Label) component, text.charAt(0));
            }
        }
        // Every container is walked down to its leaves, so icons anywhere in the form are found.
        if (component instanceof Container) {
            Container container = (Container) component;
            for (int i = 0; i < container.getComponentCount(); i++) {
                refreshMaterialIcons(container.getComponentAt(i));
            }
        }
    }

    /**
     * Re-reads the styles of the current form, and of the forms that Back leads to from it (they
     * are kept and shown again), from the theme and lays them out again, on the main thread.
     */
    private static void refreshCurrentForm() {
        // Before the display exists there is no form to refresh.
        if (!Display.isInitialized()) return;
        if (!isMainThread()) {
            // Off the main thread the refresh is posted there and this call returns at once.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    refreshCurrentForm();
                }
            });
            return;
        }
        // Forms already refreshed end the walk, so a back chain that loops, such as A back to B
        // back to A, is refreshed once per form.
        Vector<Form> refreshed = new Vector<Form>();
        Form form = Display.getInstance().getCurrent();
        while ((form != null) && !refreshed.contains(form)) {
            form.refreshTheme();
            refreshMaterialIcons(form);
            refreshed.addElement(form);
            // A form outside this class has no back chain: it is laid out and the walk stops.
            if (!(form instanceof FormImplementation)) {
                form.revalidate();
                break;
            }
            // The refresh drops the soft button bar from the title; an empty soft button update
            // puts it back (and lays the form out).
            ((FormImplementation) form).updateSoftButtonBegin();
            ((FormImplementation) form).updateSoftButtonEnd();
            // The walk follows checkFormBack, including its status or main form fallback, and ends
            // at a null or at a form already refreshed.
            form = ((FormImplementation) form).checkFormBack();
        }
    }
}
