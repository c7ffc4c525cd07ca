/*
 * Runs a full-screen portal of payment, shop and content menus as a paint-driven state machine: a
 * background thread repaints about every 50 ms and paint dispatches on screenState. Keys and LCDUI
 * commands set menuIndex, subMenuIndex, listingMode and requestType, then changeState(7) lets
 * showScreen open an input form or go straight to state 8. State 8 builds a URL with
 * buildRequestUrl and fetches it through XmlHttpClient; state 9 passes the parsed results to
 * handleResponse, which fills a ListSnapshot or shows a notice and returns to retryState.
 * Credentials and the saved card number live in static fields persisted through RecordStoreMap.
 */
package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

public final class PortalCanvas extends Canvas implements Runnable, CommandListener {

    private MEClientMIDlet midlet;
    /**
     * The UI is drawn in a fixed 240x320 logical space set on the first splash frame; canvasWidth
     * and canvasHeight hold the real size, offsetX and offsetY center the logical space on a
     * larger canvas or stay 0 on a smaller one, and centerX and centerY are half the logical size.
     */
    public int logicalHeight;
    public int logicalWidth;
    public int canvasHeight;
    public int canvasWidth;
    public int offsetX;
    public int offsetY;
    public int centerX;
    public int centerY;
    /**
     * Bit set of the game actions currently held, one bit per action as built by gameActionBit;
     * keyPressed sets bits, keyReleased clears them, and hideNotify and showNotify reset the whole
     * set.
     */
    private int keyState;
    /**
     * Top-level screen read by paint: 1 splash, 2 restart at login, 3 main menu, 4 category view,
     * 5 exit dialog, 6 login-type choice, 7 input form, 8 loading, 9 result dispatch, 10 error.
     * Only changeState assigns it.
     */
    private int screenState;
    private String version;
    /**
     * Step inside the current screen, reset to 0 by changeState. In state 8 it goes from 0 (start
     * the fetch) to 1 (poll); in selectMenu it goes 0, 3, 4, with 2 meaning the list is
     * unavailable.
     */
    private int subState;
    private ContentFetcher contentFetcher;
    private XmlHttpClient dataLoader;
    /**
     * The repaint loop in run continues while this is true; init sets it just before the first
     * state change.
     */
    private boolean running;
    /**
     * Which of the two buttons of the two-label drawOptions is highlighted; in the exit dialog
     * true means 5 exits.
     */
    private boolean yesSelected;
    /**
     * Each ListSnapshot holds one list's items plus loaded and failed flags. The menu and detail
     * pairs are the first and second level of a category; selectMenu decides which becomes
     * currentMenu, and setting loaded to false makes drawCategory request the list again.
     */
    private ListSnapshot downloadMenu;
    private ListSnapshot downloadDetail;
    private ListSnapshot messengerMenu;
    private ListSnapshot gamesMenu;
    private ListSnapshot gamesDetail;
    private ListSnapshot gameProductsMenu;
    private ListSnapshot gameSearchResults;
    private ListSnapshot accountsMenu;
    private ListSnapshot paymentsMenu;
    private ListSnapshot videosMenu;
    private ListSnapshot videosDetail;
    private ListSnapshot telcoMenu;
    private ListSnapshot telcoDetail;
    private ListSnapshot newsMenu;
    private ListSnapshot newsDetail;
    private ListSnapshot profileMenu;
    private ListSnapshot shopMenu;
    private Image splashImage;
    private Image topBarImage;
    private Image bottomBarImage;
    private Image topBarLogo;
    private Image mainLogo;
    private Image menuTextBar;
    private Image backgroundImages[];
    private Image bannerImages[];
    /**
     * Images per main-menu entry: indexes 0 to 2 are icons and index 3 is the spacer image;
     * carouselPositions[slot][2] chooses which one is drawn for the slot the entry sits in.
     */
    private Image iconImages[][];
    /**
     * Current carouselPositions slot, 0 to 39, of each of the nine entries; rotateCarousel moves
     * these one slot per frame.
     */
    private int carouselIndex[];
    /**
     * Raw key codes of the two soft keys, found once by detectSoftKeys; keyPressed turns them into
     * '*' (42) and '#' (35), so the rest of the class only sees those codes.
     */
    private static byte softKey1Code = 0;
    private static byte softKey2Code = 0;
    /**
     * Loop variable of the key-code scan in detectSoftKeys; as a byte it covers the whole -127 to
     * 126 range scanned.
     */
    private static byte keyScanIndex = 0;
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight = smallFont.getHeight();
    /**
     * Y of the '*:EXIT' and '#:BACK' hints, set by loadImages to 2 pixels below the banner's
     * resting bottom edge.
     */
    public int menuHintY;
    private int menuIndex;
    /**
     * Screen that was current before the last changeState; choosing No in the exit dialog returns
     * to it.
     */
    private int previousState;
    /**
     * Shared animation timer: the splash bar and the banner slide both step when enough time has
     * passed since it, and changeState restarts it.
     */
    private long lastFrameTime;
    /**
     * Time the current screen was entered; the splash leaves 5000 ms after it.
     */
    private long screenEnterTime;
    /**
     * Start time of the current paint, used by every animation in that frame so they all see the
     * same time.
     */
    private long frameTime;
    private boolean layoutReady;
    private long clockHours;
    private long clockMinutes;
    private long clockSeconds;
    private StringBuffer clockText;
    /**
     * True while one row of a list is shown in detail instead of the list; 5 on an open detail
     * sends the row's request, # closes it, and changeState clears it unless lastKey is 4.
     */
    private boolean detailOpen;
    public int lastKey;
    /**
     * Absolute time at which a pending fetch is given up, 95 seconds after it starts; it is
     * neither set nor checked while a detail view is open.
     */
    private long loadDeadline;
    /**
     * List panel in logical coordinates, filled by initLayout; panelClipHeight is one text line
     * taller, which gives the detail view room for its price and buy prompt.
     */
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int panelClipHeight;
    private boolean panelReady;
    /**
     * Scroll window of the list: index of the top row drawn, number of rows that fit in the panel,
     * and row height, all set when a list reaches step 3 of selectMenu.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int itemHeight;
    /**
     * Loading bar animation: spinnerIndex advances every 500 ms, tracked by nextSpinnerTime, and
     * wraps at spinnerFrames.length, which sets the number of steps.
     */
    private long nextSpinnerTime;
    private int spinnerIndex;
    private String spinnerFrames[];
    /**
     * Size and spacing in logical pixels of the two-label option buttons.
     */
    private int buttonWidth;
    private int buttonHeight;
    private int buttonGap;
    /**
     * Titles of the nine main-menu entries; menuIndex indexes this array and every per-category
     * switch in the class.
     */
    private static final String menuLabels[] = {
        "Mobile News", "Mobile Chat", "Mobile Downloads", "Mobile Games", "Mobile Payments", "Mobile Shop", "Mobile Videos", "Manage Accounts", "Manage Profile"
    };
    /**
     * Message lines for the exit dialog, the invalid-login error and the network error screen;
     * each line is drawn centered, one font height below the previous one.
     */
    public static final String exitLines[] = {
        "Are you sure", "you want to exit", "the application?"
    };
    public static final String invalidLoginLines[] = {
        "Invalid login,", "select OK", "to try again"
    };
    public static final String networkErrorLines[] = {
        "Network error,", "unable to connect", "to server, press OK", "to try again or contact", " your network operator"
    };
    /**
     * Lines shown by the error screen when the failure was not a network error; handleResponse
     * points it at genericErrorLines when no result code can be read.
     */
    private String activeErrorLines[];
    /**
     * Screen to go back to when a request finishes, a form is cancelled or an error is
     * acknowledged: 4 for requests started from a category view, 2 for login.
     */
    private int retryState;
    /**
     * Chooses the form shown in state 7, the URL built in state 8 and the branch taken in
     * handleResponse. Values 25 to 27 are password re-check forms, which commandAction rewrites to
     * 6, 10 or 9 once the password matches.
     */
    private int requestType;
    private static final String genericErrorLines[] = {
        "An error has occurred.", " Press OK to try again", "or contact support @ 03-5550100"
    };
    public String baseUrl = "http://api.example/mobilezoneapi/";
    public String listingUrl = "http://203.0.113.10/wap/listing/txtlisting.asp?type=";
    public String cntUrl;
    /**
     * Name of the element the XML client should treat as the result; set together with each URL
     * and passed to dataLoader.fetch.
     */
    private String resultKey;
    /**
     * Per-category URL suffixes appended to cntUrl, indexed by the ids held in gamesCategoryIds,
     * downloadCategoryIds and videoCategoryIds.
     */
    private static final String cntUrlSuffixes[] = {
        "", "", "", "", "", "", "",
        "", "", "", "", "", "", ""};
    /**
     * Category labels indexed by the same ids, so one id picks both the label shown in a menu and
     * the suffix of its listing URL.
     */
    private static final String categoryLabels[] = {
        "Javagames", "Wallpapers", "Polytones", "Truetones", "Screensavers", "Video", "Arcade",
        "Puzzle", "Strategy", "Action", "Sports", "Extreme", "Cartoon", "Sports"
    };
    /**
     * Category ids per menu: menu position i uses id ids[i]. Example: games position 0 is id 6, so
     * its label is categoryLabels[6], Arcade, and its listing URL ends with cntUrlSuffixes[6].
     */
    private int videoCategoryIds[] = {
        11, 12, 13
    };
    private int gamesCategoryIds[] = {
        6, 7, 8, 9, 10
    };
    private int downloadCategoryIds[] = {
        1, 3, 4
    };
    /**
     * News menu positions map through these ids to newsChannelNames; with ids 0 to 10 in order,
     * position i shows name i.
     */
    private int newsCategoryIds[] = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10
    };
    private String newsChannelNames[] = {
        "Soccer: Manchester United", "Soccer: Liverpool", "Soccer: Arsenal", "Soccer: Newcastle",
        "Soccer: Chelsea", "", "Tennis", "", "Jokes", "Factastic", "Football Trivia"
    };
    /**
     * News listing suffixes, indexed directly by the news menu position rather than through
     * newsCategoryIds.
     */
    private static final String newsListingSuffixes[] = {
        "", "", "", "", "", "", "",
        "", "", "", ""};
    /**
     * Y that vertically centers small text in the 26-pixel top bar; the shift binds after the
     * subtraction, so this is (26 - fontHeight) / 2, e.g. 6 for a 14-pixel font.
     */
    public static int textBaseline = 26 - fontHeight >> 1;
    public static int clockPadding = 4;
    public static int smallGap = 2;
    /**
     * 16777215 is 0xFFFFFF, white; accentColor is the highlight colour used for selections, bars
     * and headings.
     */
    public static int whiteColor = 16777215;
    public static int accentColor = 2983375;
    /**
     * List being drawn and navigated; handleKey, drawItemTree, drawItemDetail and buildRequestUrl
     * all read its selected row, so selectMenu or drawCategory must have set it before any of them
     * runs.
     */
    private ListSnapshot currentMenu;
    /**
     * Scrolling one-line renderers: descriptionRenderer shows the selected row's description under
     * the list and itemNameRenderer the selected name; initLayout recreates both.
     */
    private Marquee descriptionRenderer;
    private Marquee itemNameRenderer;
    /**
     * Banner slide geometry: the banner is clipped to carouselWidth by carouselHeight at
     * carouselX, carouselMinY and moves between carouselMaxY, just below the clip and so hidden,
     * and carouselMinY, fully shown.
     */
    private int carouselWidth;
    private int carouselHeight;
    private int bannerCurrent;
    private int bannerNext;
    private int carouselX;
    private int carouselMinY;
    private int carouselMaxY;
    private int carouselStep;
    /**
     * Banner phase: 0 sliding up, 1 sliding down, 2 resting; it starts at 0 with the banner
     * hidden, so it slides in first.
     */
    private int carouselPhase;
    private int carouselY;
    private long bannerSwitchTime;
    private int menuTitleY;
    /**
     * Word-wrapped scrolling text box for the detail view; its owner is the row it was filled for,
     * so it is refilled only when the selection changes.
     */
    private ScrollingTextBox descriptionBox;
    private String lastDescription;
    /**
     * Width and height of the thumbnail box in the detail view.
     */
    private static int imageSize = 80;
    /**
     * Loads the selected row's thumbnail; drawItemDetail starts a load whenever the loader is idle
     * and its URL differs from the row's.
     */
    private ImageDownloader itemImageLoader;
    /**
     * Last price read from the selected row; priceLabel is rebuilt only when it changes, and
     * buildRequestUrl sends it through Utils.removeChar as the subscription amount.
     */
    private String priceRaw;
    /**
     * Name sent with a subscription request, built by drawItemDetail from the category and row
     * name.
     */
    private String description;
    private String priceLabel;
    /**
     * Loading dot for the thumbnail: the angle steps 12 degrees per frame and rotatePoint places
     * the dot on a circle around spinnerCenter.
     */
    private int spinnerAngle;
    private int spinnerPos[];
    private int spinnerCenter[];
    /**
     * Number of splash progress steps drawn, each progressStepWidth pixels wide.
     */
    private int progressStep;
    private int progressStepWidth;
    private int menuLabelY;
    /**
     * Selected row of the login-type choice: 0 the first label, 1 the second.
     */
    private int toggleIndex;
    private static final String loginTypeLabels[] = {
        "Existing MOL User Login", "New MOL User Registration"
    };
    private Marquee optionRenderer;
    /**
     * While noticeShown is true, paint draws the notice box over everything and keyPressed ignores
     * every key except 5, which closes it.
     */
    public boolean noticeShown;
    public String noticeLines[];
    /**
     * Input screens created on first use; most forms are reused with their fields reset, while the
     * card, top-up, password-login and purchase-method screens are built anew each time.
     */
    private Form registrationForm;
    private Form loginForm;
    private Form profileForm;
    private Form passwordForm;
    private Form cardForm;
    private Form topupPointsForm;
    private Form topupCardForm;
    private Form freedomTransferForm;
    private Form pointsTransferForm;
    private Form purchaseTelcoForm;
    private Form amountForm;
    private Form gamesSearchForm;
    private Form creditCardPurchaseForm;
    private Form passwordLoginForm;
    private List purchaseMethodList;
    private TextField usernameField;
    private TextField passwordField;
    private TextField mobileNoField;
    private TextField emailField;
    private TextField oldPasswordField;
    private TextField newPasswordField;
    private TextField confirmPasswordField;
    private TextField serialNoField;
    private TextField pinField;
    private TextField cardNoField;
    private TextField fromCardField;
    private TextField toCardField;
    private TextField amountField;
    private TextField mobileNoToReloadField;
    private TextField amountDefaultField;
    private TextField icNoField;
    private TextField gameSearchField;
    private TextField creditCardField;
    private TextField oldCardField;
    private TextField newCardField;
    private Form telcoTransferForm;
    private TextField telcoFromCardField;
    private TextField toMobileField;
    private TextField amountTelcoField;
    /**
     * Session values shared across forms and requests; username, mobileNo, cardNumber and email
     * are persisted by saveSettings. hashedPassword is the MD5 hex of the entered password and is
     * what requests carry, password keeps the plain text for the re-check form, and the static
     * readCardNumber writes cardNumber directly.
     */
    public static String username;
    public static String password;
    public static String hashedPassword;
    public static String mobileNo;
    public static String cardNumber;
    public static String newPassword;
    public static String reloadMobileNo;
    public static String email;
    /**
     * Shop sub-screen: 0 shop menu, 1 telco product listing, 2 game search results.
     */
    private int listingMode;
    /**
     * Level inside news, downloads, games and videos: 0 the category list, 1 the listing or detail
     * of the chosen category.
     */
    private int subMenuIndex;
    /**
     * Unselected rows at least this many characters long are cut to this length and end in '...'.
     */
    private int descriptionMaxLen;
    /**
     * Keys read from each product row by buildProductList: id, description, amount and points, in
     * that order.
     */
    private static final String productFieldKeys[] = {
        "PID", "ProductDesc", "Amount", "Bees"
    };
    /**
     * Keys read from each content row; buildCntListing uses all eight and buildListing the first
     * two.
     */
    private static final String contentFieldKeys[] = {
        "CntID", "CntName", "CntDesc", "CntIsNew", "CntThumbnail",
        "CntURL", "CntPrice", "CntType"
    };
    private Image spacerImage;
    /**
     * Last key as mapped by keyPressed, set to -999 on release; handleInfoNav polls it every
     * frame, so holding 2 or 8 keeps scrolling.
     */
    private int lastKeyCode;
    /**
     * Name of the row last opened with 5; it titles download, game and video listings and starts
     * subscription descriptions.
     */
    private String selectedName;
    /**
     * With pageMode nonzero, state 8 fetches pageToken, the URL of a Next, Prev or Cate row,
     * instead of building one; handleKey sets pageMode to 0 before each key and to 1, 2 or 3 for
     * Prev, Next or Cate.
     */
    private String pageToken;
    private int pageMode;
    /**
     * Persistent string map loaded from the record store; saveSettings writes it back whole.
     */
    private RecordStoreMap prefs;
    private static final String prefKeys[] = {
        "username", "mobileNo", "cardNumber", "email"
    };
    /**
     * Per-request values: buildRequestUrl replaces transId with Utils.randomInt(99999) plus 1000
     * and signature with the MD5 hex of the merchant id followed by transId.
     */
    private static String transId = "1221";
    private static String signature;
    /**
     * Forty carousel slots 9 degrees apart on an ellipse: [0] x, [1] y, [2] which iconImages entry
     * to draw there.
     */
    private int carouselPositions[][];
    /**
     * Step, +1 or -1, that every moving entry takes per frame; carouselChanged records whether any
     * entry moved this frame, and carouselDrawOrder lists entry indexes in painting order.
     */
    private int carouselDirection;
    private boolean carouselChanged;
    private int carouselDrawOrder[];
    /**
     * Lookup tables shared with Utils; rotatePoint treats sinTable entries as thousandths and
     * quadrantFactors as per-quadrant signs for x and y.
     */
    public static final char sinTable[] = Utils.sinTable;
    public static final byte quadrantFactors[][] = Utils.quadrantFactors;
    /**
     * Home slot for each position relative to the selection: the selected entry heads for
     * carouselDefaults[0], the next entry for carouselDefaults[1], and so on, wrapping past entry
     * 8.
     */
    private static int carouselDefaults[] = new int[9];
    /**
     * True while scrollingText shows a transaction history or purchase result; the category view
     * then draws it and polls keys through handleInfoNav.
     */
    private boolean detailsShown;
    /**
     * Scrolling text view over the panel, created on first use by prepareScrollingText.
     */
    private ScrollingText scrollingText;
    /**
     * requestType saved when 5 is pressed in a list and restored when a form is cancelled or a
     * history or result view is closed.
     */
    private int savedRequestType;
    /**
     * Labels and result keys share indexes; historyFieldOrder lists which of them a transaction
     * shows, in order.
     */
    private static final String historyLabels[] = {
        "", "Date: ", "Username", "Description: ", "Amount: RM", "Type",
        "Order #: ", "Bees: ", "Serial No Name: ", "Serial No: ", "PIN 1 Name: ", "PIN 1: ", "PIN 2 Name: ", "PIN 2: ", "PIN 3 Name: ", "PIN 3: ", "Expiry Date: "
    };
    private static final String historyKeys[] = {
        "",
        "TransDate", "Username", "Description", "Amount", "Type", "OrderNo", "Bees", "SerialNoName",
        "SerialNo", "PIN_1_Name", "PIN_1", "PIN_2_Name", "PIN_2", "PIN_3_Name", "PIN_3", "ExpiryDate"
    };
    private static final int historyFieldOrder[] = {
        1, 3, 4, 6, 7, 8, 9, 10, 11, 12, 
        13, 14, 15, 16
    };
    /**
     * Keys of the first purchase result row, read by position in showPurchaseResult.
     */
    private static final String purchaseResultKeys[] = {
        "OrderNo",
        "SerialNoName", "SerialNo", "PIN_1_Name", "PIN_1", "PIN_2_Name", "PIN_2", "PIN_3_Name", "PIN_3", "PurchasedDateTime",
        "ExpiryDate", "ProductDescription", "ProductAmount", "ProductPoints", "ProductBees"
    };
    /**
     * Shown in place of the first 12 digits of a saved 16-digit card number.
     */
    private String cardMask;
    /**
     * Result code texts keyed by the code as a decimal string.
     */
    public static KeyValueTable errorMessages;
    /**
     * Phone book picker filled by loadContacts; contactBook holds the number for each row, and
     * hasContacts decides whether forms offer the picker.
     */
    public List contactsList;
    public boolean hasContacts;
    public KeyValueTable contactBook;

    /**
     * Sets field defaults, enters full-screen mode, runs init and only then starts the repaint
     * thread, so the first paint already finds the loaders, snapshots and splash state in place.
     */
    public PortalCanvas(MEClientMIDlet midlet) {
        logicalHeight = 0;
        logicalWidth = 0;
        canvasHeight = 0;
        canvasWidth = 0;
        offsetX = 0;
        offsetY = 0;
        centerX = 0;
        centerY = 0;
        screenState = 0;
        version = "1.0.75";
        subState = 0;
        yesSelected = true;
        backgroundImages = new Image[2];
        bannerImages = new Image[2];
        iconImages = new Image[9][4];
        carouselIndex = new int[9];
        menuIndex = 0;
        previousState = 0;
        lastFrameTime = 0L;
        screenEnterTime = 0L;
        layoutReady = false;
        clockText = new StringBuffer();
        detailOpen = false;
        panelReady = false;
        spinnerFrames = new String[] {
            ".", "..", "...", "....", "....."
        };
        buttonWidth = 60;
        buttonHeight = 15;
        buttonGap = 5;
        // Base content URL: the device platform string goes in as the user agent, and each listing
        // request appends a category suffix.
        cntUrl = (new StringBuffer()).append("http://203.0.113.20/downloadPlatform/contentRequest.php?uid=YOUR_USER_ID&pwd=YOUR_PASSWORD&usragent=").append(Utils.getPlatform()).append("&type=").toString();
        bannerCurrent = 0;
        bannerNext = 0;
        carouselStep = 10;
        carouselPhase = 0;
        descriptionBox = new ScrollingTextBox();
        lastDescription = "";
        itemImageLoader = new ImageDownloader();
        priceRaw = "";
        description = "";
        priceLabel = "";
        spinnerAngle = 0;
        spinnerPos = new int[2];
        progressStep = 0;
        progressStepWidth = 15;
        toggleIndex = 0;
        noticeShown = false;
        descriptionMaxLen = 25;
        selectedName = "";
        pageToken = "";
        pageMode = 0;
        carouselPositions = new int[40][3];
        carouselDirection = 0;
        carouselChanged = false;
        carouselDrawOrder = new int[9];
        cardMask = "XXXXXXXXXXXX";
        hasContacts = false;
        this.midlet = midlet;
        setFullScreenMode(true);
        init();
        (new Thread(this)).start();
    }

    /**
     * An interrupt only shortens the wait.
     */
    private static void sleep(int i) {
        try {
            Thread.sleep(i);
        } catch(InterruptedException interruptedexception) {
            return;
        }
    }

    /**
     * Paints at least once, then about every 50 ms plus paint time; once running is false the loop
     * ends and the MIDlet is asked to exit.
     */
    public final void run() {
        do {
            refresh();
            sleep(50);
        } while(running);
        midlet.requestExitByZone();
    }

    private void refresh() {
        repaint();
    }

    /**
     * Returns the URL for requestType and sets resultKey to the result element expected back;
     * types without a case (5, 19 and anything above 24) return null. Account requests carry
     * username, hashedPassword, mobileNo, the merchant id, a fresh transId and its signature,
     * while listing types 20, 22, 23 and 24 use a content or news base plus a category suffix.
     * Several cases read form fields or currentMenu, so the matching form or list must have been
     * shown first.
     */
    private String buildRequestUrl() {
        String obj = null;
        // A new transaction id and signature are made for every URL, including listing types that
        // do not send them.
        transId = String.valueOf(Utils.randomInt(99999) + 1000);
        signature = md5Hex((new StringBuffer()).append("YOUR_MERCHANT_ID").append(transId).append("").toString());
        switch(requestType) {
        case 0: // '\0'
            obj = (new StringBuffer()).append(baseUrl).append("userregistration.asmx/UserRegistration?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).toString();
            resultKey = "UserRegistrationResult";
            break;

        case 1: // '\001'
            // Email is read from the form here rather than in commandAction, so the request sends
            // whatever the field holds when loading starts.
            email = emailField.getString();
            obj = (new StringBuffer()).append(baseUrl).append("mobileuserregistration.asmx/MobileUserRegistration?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("").append(icNoField.getString()).append("&Email=").append(email).toString();
            resultKey = "MobileUserRegistrationResult";
            break;

        case 2: // '\002'
            obj = (new StringBuffer()).append(baseUrl).append("userlogin.asmx/UserLogin?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).toString();
            resultKey = "UserLoginResult";
            break;

        case 3: // '\003'
            email = emailField.getString();
            obj = (new StringBuffer()).append(baseUrl).append("changemolprofile.asmx/ChangeMOLProfile?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&Email=").append(email).toString();
            resultKey = "ChangeMOLProfileResult";
            break;

        case 4: // '\004'
            obj = (new StringBuffer()).append(baseUrl).append("changepassword.asmx/ChangePassword?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&NewPassword=").append(newPassword).toString();
            resultKey = "ChangePasswordResult";
            break;

        case 6: // '\006'
            obj = (new StringBuffer()).append(baseUrl).append("ViewTransHistory.asmx/ViewTransactionHistory?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).toString();
            resultKey = "ViewTransactionHistoryResult";
            break;

        case 7: // '\007'
            obj = (new StringBuffer()).append(baseUrl).append("MOLePointsBalance.asmx/MOLePointsBalance?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).toString();
            resultKey = "MOLePointsBalanceResult";
            break;

        case 8: // '\b'
            // An empty amount is sent as 0.
            String s = amountField.getString();
            if(s.length() == 0) {
                s = "0";
            }
            // readCardNumber returns the saved number when the field is masked, and otherwise
            // stores the typed digits as the new cardNumber.
            obj = (new StringBuffer()).append(baseUrl).append("MOLFreedomTransfer.asmx/MOLFreedomTransfer?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&FromCardNo=").append(readCardNumber(fromCardField)).append("").append(toCardField.getString()).append("").append(s).toString();
            resultKey = "MOLFreedomTransferResult";
            break;

        case 9: // '\t'
            String s1 = amountField.getString();
            if(s1.length() == 0) {
                s1 = "0";
            }
            obj = (new StringBuffer()).append(baseUrl).append("MOLFreedomToMOLePointsTransfer.asmx/MOLFreedomToMOLePointsTransfer?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&CardNo=").append(readCardNumber(cardNoField)).append("").append(s1).toString();
            resultKey = "MOLFreedomToMOLePointsTransferResult";
            break;

        case 10: // '\n'
            String s2 = amountTelcoField.getString();
            if(s2.length() == 0) {
                s2 = "0";
            }
            obj = (new StringBuffer()).append(baseUrl).append("MOLFreedomTransferPre.asmx/MOLFreedomTransferPREs?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&FromCardNo=").append(readCardNumber(telcoFromCardField)).append("&ToMobileNo=").append(toMobileField.getString()).append("").append(s2).toString();
            resultKey = "MOLFreedomTransferPREResult";
            break;

        case 11: // '\013'
            obj = (new StringBuffer()).append(baseUrl).append("TopupMOLePoints.asmx/TopupMOLePoints?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&SerialNo=").append(serialNoField.getString()).append("&PIN=").append(pinField.getString()).toString();
            resultKey = "TopupMOLePointsResult";
            break;

        case 12: // '\f'
            obj = (new StringBuffer()).append(baseUrl).append("MOLFreedomTopUp.asmx/MOLFreedomTopUp?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&CardNo=").append(readCardNumber(cardNoField)).append("&PinNo=").append(pinField.getString()).toString();
            resultKey = "MOLFreedomTopUpResult";
            break;

        case 13: // '\r'
            obj = (new StringBuffer()).append(baseUrl).append("GetGameProducts.asmx/GetGameProductListing?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).toString();
            resultKey = "GetGameProductsListingResult";
            break;

        case 14: // '\016'
            obj = (new StringBuffer()).append(baseUrl).append("searchproduct.asmx/SearchProduct?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&SearchType=1&Keyword=").append(StringUtils.urlEncode(gameSearchField.getString())).toString();
            resultKey = "GetSearchProductResult";
            break;

        case 15: // '\017'
            obj = (new StringBuffer()).append(baseUrl).append("GetTelcoProducts.asmx/GetTelcoProductListing?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).toString();
            resultKey = "GetTelcoProductsListingResult";
            break;

        case 16: // '\020'
            // Field 10 of a telco menu row holds the id that buildMenu copied from the row's first
            // value.
            obj = (new StringBuffer()).append(baseUrl).append("GetTelcoProducts.asmx/GetTelcoProductDetails?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&TelcoID=").append(telcoMenu.items[telcoMenu.selectedIndex].fields[10]).toString();
            resultKey = "GetTelcoProductsDetailsResult";
            break;

        case 17: // '\021'
            // Row 0 of the purchase-method list pays by points; any other row pays by card and
            // also sends the saved cardNumber.
            if(purchaseMethodList.getSelectedIndex() == 0) {
                obj = (new StringBuffer()).append(baseUrl).append("GetGameProducts.asmx/PurchaseGame?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&PID=").append(currentMenu.items[currentMenu.selectedIndex].fields[10]).toString();
            } else {
                obj = (new StringBuffer()).append(baseUrl).append("GetGameProducts.asmx/PurchaseGame_Freedom?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&PID=").append(currentMenu.items[currentMenu.selectedIndex].fields[10]).append("&CardNo=").append(cardNumber).toString();
            }
            resultKey = "PurchaseGameResult";
            break;

        case 18: // '\022'
            if(purchaseMethodList.getSelectedIndex() == 0) {
                obj = (new StringBuffer()).append(baseUrl).append("GetTelcoProducts.asmx/PurchaseTelco?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&PID=").append(currentMenu.items[currentMenu.selectedIndex].fields[10]).append("&MobileNoToReload=").append(reloadMobileNo).toString();
            } else {
                obj = (new StringBuffer()).append(baseUrl).append("GetTelcoProducts.asmx/PurchaseTelco_Freedom?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&PID=").append(currentMenu.items[currentMenu.selectedIndex].fields[10]).append("&MobileNoToReload=").append(reloadMobileNo).append("&CardNo=").append(cardNumber).toString();
            }
            resultKey = "PurchaseTelcoResult";
            break;

        case 20: // '\024'
            // Menu position to category id to suffix: games position 1 is id 7, so the URL ends
            // with cntUrlSuffixes[7].
            obj = (new StringBuffer()).append(cntUrl).append(cntUrlSuffixes[gamesCategoryIds[gamesMenu.selectedIndex]]).toString();
            resultKey = "GetCntProductsListingResult";
            break;

        case 21: // '\025'
            // The amount is priceRaw passed through Utils.removeChar with '.', and the description
            // is the underscore-joined name built by drawItemDetail.
            obj = (new StringBuffer()).append(baseUrl).append("Subscription.asmx/Subscription?Username=").append(username).append("&Password=").append(hashedPassword).append("&MobileNo=").append(mobileNo).append("&MerchantID=").append("YOUR_MERCHANT_ID").append("&TransID=").append(transId).append("&Signature=").append(signature).append("&Amount=").append(Utils.removeChar(priceRaw, '.')).append("&Description=").append(description).toString();
            resultKey = "SubscriptionResult";
            break;

        case 22: // '\026'
            obj = (new StringBuffer()).append(cntUrl).append(cntUrlSuffixes[downloadCategoryIds[downloadMenu.selectedIndex]]).toString();
            resultKey = "GetCntProductsListingResult";
            break;

        case 23: // '\027'
            obj = (new StringBuffer()).append(cntUrl).append(cntUrlSuffixes[videoCategoryIds[videosMenu.selectedIndex]]).toString();
            resultKey = "GetCntProductsListingResult";
            break;

        case 24: // '\030'
            // News uses the listing base and indexes its suffixes by menu position directly.
            obj = (new StringBuffer()).append(listingUrl).append(newsListingSuffixes[newsMenu.selectedIndex]).toString();
            resultKey = "GetCntProductsListingResult";
            break;

        default:
            break;
        }
        return obj;
    }

    /**
     * Reads ResCode from the parsed results and reacts per requestType: 100 counts as success, and
     * any other code shows the errorMessages text for it. Success can save settings, build a list,
     * show a history or result, or open a download; most branches then return to retryState. The
     * listing types 20, 22, 23 and 24 build their list without any check beyond the 800 test.
     */
    private void handleResponse() {
        // 800 is the default, so a missing or unparsable code ends on the generic error screen, as
        // a real 800 from the server does.
        int i = 800;
        try {
            i = Integer.parseInt((String)dataLoader.results.get("ResCode"));
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("Error when parseInt(resCode) (").append(exception.toString()).append(")").toString());
        }
        if(i == 800) {
            activeErrorLines = genericErrorLines;
            changeState(10);
            return;
        }
        switch(requestType) {
        case 0: // '\0'
        case 1: // '\001'
            if(i == 100) {
                changeState(3);
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
                changeState(2);
            }
            // Registration results save the entered settings whether or not the code is 100, and
            // success goes straight to the main menu.
            saveSettings();
            break;

        case 2: // '\002'
            // A failed login returns to state 2, which sets retryState to 2 and shows the
            // login-type choice again.
            if(i == 100) {
                changeState(3);
                saveSettings();
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
                changeState(2);
            }
            break;

        case 3: // '\003'
            if(i == 100) {
                showNotice(errorMessages.get(String.valueOf(i)));
                saveSettings();
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 4: // '\004'
            if(i == 100) {
                // The new hash replaces the session hash only once the server accepts it, so later
                // requests use the new password; on failure the old hash stays.
                hashedPassword = newPassword;
                newPassword = "";
                showNotice(errorMessages.get(String.valueOf(i)));
                saveSettings();
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 5: // '\005'
            // The card number was already saved locally by commandAction; this shows the success
            // text whatever code came back, other than 800.
            showNotice(errorMessages.get("100"));
            saveSettings();
            changeState(retryState);
            break;

        case 6: // '\006'
            if(i == 100) {
                showTransactionHistory();
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 7: // '\007'
            if(i == 100) {
                // The balance arrives in hundredths: 12345 gives k 123 and j 45, shown as
                // RM123.45, and 5 gives k 0 and j 5, shown as RM0.05. A balance of zero or below
                // is not split and is shown as the whole value followed by .00.
                int j = 0;
                int k = 0;
                k = Integer.parseInt(String.valueOf(dataLoader.results.get("Balance")));
                if(k > 0) {
                    j = k % 100;
                    k /= 100;
                }
                String s = "";
                if(String.valueOf(j).length() <= 1) {
                    s = "0";
                } else {
                    s = "";
                }
                // cents are padded on the left
                showNotice((new StringBuffer()).append("MOLePoints Balance:<BR>RM").append(k).append(".").append(s).append(j).toString());
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 8: // '\b'
            if(i == 100) {
                showNotice(errorMessages.get(String.valueOf(i)));
                saveSettings();
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 9: // '\t'
            if(i == 100) {
                showNotice(errorMessages.get(String.valueOf(i)));
                saveSettings();
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 10: // '\n'
            if(i == 100) {
                // A successful transfer shows a fixed pending message rather than the code text;
                // on failure an amount under 2 gets a minimum-amount message instead of the code
                // text.
                showNotice("Transaction pending authorisation");
                saveSettings();
            } else {
                String s1 = amountTelcoField.getString();
                if(s1.length() > 0 && Double.parseDouble(amountTelcoField.getString()) < 2D) {
                    showNotice("Please change transfer amount, a minimum of RM 2 is needed");
                } else {
                    showNotice(errorMessages.get(String.valueOf(i)));
                }
            }
            changeState(retryState);
            break;

        case 11: // '\013'
            // A top-up always shows the text for its code, including the success text for 100.
            showNotice(errorMessages.get(String.valueOf(i)));
            changeState(retryState);
            break;

        case 12: // '\f'
            if(i == 100) {
                showNotice(errorMessages.get(String.valueOf(i)));
                saveSettings();
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 13: // '\r'
            if(i == 100) {
                // Game products become a numbered menu whose rows use request type 14 when opened.
                buildMenu(gameProductsMenu, 14);
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 14: // '\016'
            if(i == 100) {
                // Search results become product rows of kind 1 with request type 17, so 5 opens a
                // row's detail and a second 5 starts the purchase flow.
                buildProductList(gameSearchResults, 1, 17);
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 15: // '\017'
            if(i == 100) {
                buildMenu(telcoMenu, 16);
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 16: // '\020'
            if(i == 100) {
                // Telco products become rows of kind 5 with request type 18, so 5 goes straight to
                // the purchase method choice.
                buildProductList(telcoDetail, 5, 18);
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 17: // '\021'
            if(i == 100) {
                // Game purchases pass -1, so a missing result row gives a blank line; telco
                // purchases pass 100, so a missing row gives the completed-reload text.
                showPurchaseResult(-1);
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 18: // '\022'
            if(i == 100) {
                showPurchaseResult(i);
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        // Content listings are built without checking for 100; their rows use request type 21, a
        // subscription, when bought.
        case 20: // '\024'
            buildCntListing(gamesDetail, 21);
            changeState(retryState);
            break;

        case 21: // '\025'
            if(i == 100) {
                // After a successful subscription the selected row's download URL, field 24, is
                // handed to the platform.
                openPlatformRequest();
            } else {
                showNotice(errorMessages.get(String.valueOf(i)));
            }
            changeState(retryState);
            break;

        case 22: // '\026'
            buildCntListing(downloadDetail, 21);
            changeState(retryState);
            break;

        case 23: // '\027'
            buildCntListing(videosDetail, 21);
            changeState(retryState);
            break;

        case 24: // '\030'
            buildListing(newsDetail, 24);
            changeState(retryState);
            break;

        default:
            break;
        }
    }

    /**
     * Hands the selected row's URL to MIDlet.platformRequest; a true result means the MIDlet has
     * to exit before the request can be served, so exit is requested. A
     * ConnectionNotFoundException is ignored and the portal stays open.
     */
    private void openPlatformRequest() {
        try {
            if(midlet.platformRequest(currentMenu.items[currentMenu.selectedIndex].fields[24])) {
                midlet.requestExitByZone();
            }
        } catch(ConnectionNotFoundException connectionnotfoundexception) {
            return;
        }
    }

    /**
     * Clears the whole canvas to black, then translates by the offsets and clips to the logical
     * area, so every screen below draws in 240x320 coordinates. The notice overlay is drawn last
     * so it covers whatever the screen drew.
     */
    public final void paint(Graphics g) {
        frameTime = System.currentTimeMillis();
        g.setFont(smallFont);
        g.setColor(0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        g.translate(offsetX, offsetY);
        g.setClip(0, 0, logicalWidth, logicalHeight);
        switch(screenState) {
        case 1: // '\001'
            // The splash lasts 5000 ms from entering state 1, then hands over to login.
            if(frameTime - screenEnterTime >= 5000L) {
                changeState(2);
                break;
            }
            drawSplash(g);
            // Layout runs once, on the first splash frame, reading the real canvas size. Example:
            // a 240x400 canvas gives offsetX 0 and offsetY (400 - 320) / 2 = 40, while a canvas
            // smaller than 240x320 keeps both offsets at 0 and is cropped. loadImages runs before
            // anything else reads the images or the panel geometry.
            if(!layoutReady) {
                canvasWidth = getWidth();
                canvasHeight = getHeight();
                logicalWidth = 240;
                logicalHeight = 320;
                centerY = logicalHeight >> 1;
                centerX = logicalWidth >> 1;
                offsetX = canvasWidth <= logicalWidth ? 0 : (canvasWidth - logicalWidth) / 2;
                offsetY = canvasHeight <= logicalHeight ? 0 : (canvasHeight - logicalHeight) / 2;
                loadImages();
                initCarousel(centerX, 110);
                layoutReady = true;
            }
            break;

        case 2: // '\002'
            // State 2 only passes through: it records login as the retry target and shows the
            // login-type choice.
            retryState = 2;
            changeState(6);
            break;

        case 6: // '\006'
        {
            drawHeader(g);
            g.setColor(whiteColor);
            g.drawString("*:EXIT", 2, menuHintY, 20);
            // The two login types are drawn as a stacked list starting at y 105, with toggleIndex
            // marking the selected row.
            drawOptions(g, loginTypeLabels, 105, false);
            break;
        }

        case 3: // '\003'
            drawMainMenu(g);
            drawBanner(g);
            break;

        case 4: // '\004'
            drawCategory(g);
            break;

        case 5: // '\005'
        {
            drawHeader(g);
            // The exit text starts at y 80, one line per font height, and the option buttons go 5
            // pixels below it.
            int i = 80;
            for(int l = 0; l < exitLines.length; l++) {
                g.drawString(exitLines[l], centerX, i, 17);
                i += fontHeight;
            }

            drawOptions(g, "YES", "", i + 5, false);
            break;
        }

        case 7: // '\007'
            // Called on every paint in state 7: input request types show a form, the others move
            // straight to loading.
            showScreen();
            break;

        case 8: // '\b'
            switch(subState) {
            case 0: // '\0'
            {
                // The URL is built, or the paging token taken, and the fetch started only on the
                // first frame; subState then moves to 1 and the code falls through, so the same
                // frame already draws the loading bar.
                String s = pageMode == 0 ? buildRequestUrl() : pageToken;
                if(pageMode != 0)
                    resultKey = "GetCntProductsListingResult";
                dataLoader.fetch(s, resultKey);
                // No deadline is set while a detail view is open, and the timeout check below is
                // skipped then as well.
                if(!detailOpen)
                    loadDeadline = System.currentTimeMillis() + 95000L;
                subState++;
            }
                // fall through

            case 1: // '\001'
            {
                long l1 = System.currentTimeMillis();
                long l2 = loadDeadline - l1;
                // On timeout the client's status is forced to Error and dispatch happens at once,
                // so state 9 shows the network error screen.
                if(!detailOpen && l2 <= 0L) {
                    // request timed out
                    dataLoader.status = "Error";
                } else
                if(!dataLoader.done) {
                    drawHeader(g);
                    // The bar grows one step every 500 ms and starts over after the last step.
                    if(nextSpinnerTime <= frameTime) {
                        nextSpinnerTime = frameTime + 500L;
                        spinnerIndex = ++spinnerIndex % spinnerFrames.length;
                    }
                    g.setColor(accentColor);
                    g.drawString("LOADING", centerX, 135 - fontHeight, 17);
                    // The 80-pixel bar is centered at (240 - 80) / 2 = 80. Each step is 80 / 5 =
                    // 16 pixels, so index 0 fills 16 and index 4 fills all 80, less the one-pixel
                    // border.
                    int j1 = (logicalWidth - 80) >> 1;
                    int k1 = (spinnerIndex + 1) * (80 / spinnerFrames.length);
                    g.setColor(whiteColor);
                    g.drawRect(j1, 135, 80, 6);
                    g.setColor(accentColor);
                    g.fillRect(j1 + 1, 136, k1 - 1, 5);
                    break;
                }
                // Reached once the client reports done or the deadline has passed.
                changeState(9);
                break;
            }

            case 2: // '\002'
            default:
                break;
            }
            break;

        case 9: // '\t'
            // Dispatch runs for a single frame: a network failure goes to the error screen,
            // anything else to handleResponse, which picks the next state.
            if(dataLoader.status.equals("Error")) {
                changeState(10);
            } else {
                handleResponse();
            }
            break;

        case 10: // '\n'
        {
            drawHeader(g);
            g.setColor(accentColor);
            if(dataLoader.status.equals("Error")) {
                // The message block plus 50 pixels for the button is centered vertically, the
                // shift applying after the subtraction. Example: a 14-pixel font and 5 lines give
                // (320 - 120) >> 1 = 100. A start inside the 26-pixel top bar is moved down to 31.
                int j = logicalHeight - (fontHeight * networkErrorLines.length + 50) >> 1;
                if(j < 26)
                    j = 31;
                for(int i1 = 0; i1 < networkErrorLines.length; i1++) {
                    g.drawString(networkErrorLines[i1], centerX, j, 17);
                    j += fontHeight;
                }

                j += 5;
                g.setColor(whiteColor);
                // A white 30x20 OK box sits 5 pixels under the text; 5 in keyPressed acknowledges
                // it and returns to retryState.
                g.fillRect(centerX - 15, j, 30, 20);
                g.setColor(accentColor);
                g.drawString("", centerX, j, 17);
            } else {
                int k = logicalHeight - (fontHeight * invalidLoginLines.length + 50) >> 1;
                if(k < 26)
                    k = 31;
                for(int j1 = 0; j1 < activeErrorLines.length; j1++) {
                    g.drawString(activeErrorLines[j1], centerX, k, 17);
                    k += fontHeight;
                }

                k += 5;
                g.setColor(whiteColor);
                g.fillRect(centerX - 15, k, 30, 20);
                g.setColor(accentColor);
                g.drawString("", centerX, k, 17);
            }
            break;
        }

        default:
            break;
        }
        // A notice set by any handler stays on top of the screen until 5 is pressed.
        if(noticeShown) {
            drawNotice(g);
        }
    }

    /**
     * Draws the shared frame: the top bar tiled across the width, the bottom bar anchored at the
     * logical bottom, the logo centered in the 26-pixel top bar and the clock right-aligned with
     * clockPadding. The main menu and category view also get their backgrounds and key hints here,
     * so they must call this before drawing their content.
     */
    private void drawHeader(Graphics g) {
        tileImage(g, topBarImage, 0, 0, logicalWidth, -1);
        g.drawImage(bottomBarImage, 0, logicalHeight, 36);
        g.drawImage(topBarLogo, 5, 26 - topBarLogo.getHeight() >> 1, 20);
        updateClock();
        int i = smallFont.stringWidth(clockText.toString()) + clockPadding;
        g.setColor(whiteColor);
        g.drawString(clockText.toString(), logicalWidth - i, textBaseline, 20);
        if(screenState == 3) {
            g.drawImage(backgroundImages[0], 0, 26, 20);
            // The text bar's bottom edge sits 79 pixels above the bottom of the background image.
            g.drawImage(menuTextBar, 0, (26 + backgroundImages[0].getHeight()) - 79, 36);
            g.setColor(whiteColor);
            g.drawString("*:EXIT", 2, menuHintY, 20);
        } else
        if(screenState == 4) {
            g.drawImage(backgroundImages[1], 0, 26, 20);
            g.setColor(whiteColor);
            g.drawString("*:EXIT", 2, menuHintY, 20);
            g.setColor(whiteColor);
            // Anchor 24 is top-right, so the hint ends at the right edge.
            g.drawString("#:BACK", logicalWidth, menuHintY, 24);
        }
    }

    /**
     * Rebuilds clockText as HH:MM:SS from the epoch time on every call: the remainder within a day
     * (0x5265c00 is 86,400,000 ms) gives UTC hours, minutes and seconds, and the zone's raw offset
     * is added in whole hours. Example: 13:30:05 UTC in a zone 8 hours ahead gives 21:30:05.
     */
    private void updateClock() {
        clockText.delete(0, clockText.length());
        Calendar calendar = Calendar.getInstance();
        TimeZone timezone = calendar.getTimeZone();
        int i = timezone.getRawOffset();
        Date date = calendar.getTime();
        long l = date.getTime();
        long l1 = l % 0x5265c00L;
        clockHours = l1 / 3600000L;
        clockHours += i / 3600000;
        // keep the hour positive for zones west of UTC
        clockHours += 24L;
        // The modulo folds every sum into 0 to 23: 2 - 5 + 24 = 21, and 22 + 8 + 24 = 54 gives 6.
        clockHours %= 24L;
        l1 %= 3600000L;
        String s = (new StringBuffer()).append("").append(clockHours).toString();
        // A single digit gets a leading zero so the text keeps its width, e.g. 7 becomes 07.
        if(s.length() <= 1)
            s = (new StringBuffer()).append("0").append(s).toString();
        clockText.append(s);
        clockText.append(":");
        clockMinutes = l1 / 60000L;
        l1 %= 60000L;
        s = (new StringBuffer()).append("").append(clockMinutes).toString();
        if(s.length() <= 1)
            s = (new StringBuffer()).append("0").append(s).toString();
        clockText.append(s);
        clockText.append(":");
        clockSeconds = l1 / 1000L;
        s = (new StringBuffer()).append("").append(clockSeconds).toString();
        if(s.length() <= 1)
            s = (new StringBuffer()).append("0").append(s).toString();
        clockText.append(s);
        // The trailing space counts in the width drawHeader measures, so it leaves a small gap
        // before the right edge.
        clockText.append(" ");
    }

    /**
     * Chooses currentMenu for category i from subMenuIndex or listingMode, then runs one step of
     * the list screen: step 0 waits for the snapshot to be loaded and moves to step 3, step 2
     * prints an unavailable message and marks the snapshot failed, step 3 sets up the layout and
     * resets selection and scroll, and step 4 draws the description marquee and the rows on every
     * frame. An unknown category forces step 2.
     */
    private void selectMenu(Graphics graphics, int i) {
        switch(i) {
        case 0: // '\0'
            switch(subMenuIndex) {
            case 0: // '\0'
                currentMenu = newsMenu;
                break;

            case 1: // '\001'
                currentMenu = newsDetail;
                break;
            }
            break;

        case 1: // '\001'
            currentMenu = messengerMenu;
            break;

        case 2: // '\002'
            switch(subMenuIndex) {
            case 0: // '\0'
                currentMenu = downloadMenu;
                break;

            case 1: // '\001'
                currentMenu = downloadDetail;
                break;
            }
            break;

        case 3: // '\003'
            switch(subMenuIndex) {
            case 0: // '\0'
                currentMenu = gamesMenu;
                break;

            case 1: // '\001'
                currentMenu = gamesDetail;
                break;
            }
            break;

        case 4: // '\004'
            currentMenu = paymentsMenu;
            break;

        case 5: // '\005'
            switch(listingMode) {
            case 0: // '\0'
                currentMenu = shopMenu;
                break;

            case 1: // '\001'
                // The telco screen shows the product details once request type 16 has been issued,
                // and the telco menu otherwise.
                currentMenu = requestType != 16 ? telcoMenu : telcoDetail;
                break;

            case 2: // '\002'
                currentMenu = gameSearchResults;
                break;
            }
            break;

        case 6: // '\006'
            switch(subMenuIndex) {
            case 0: // '\0'
                currentMenu = videosMenu;
                break;

            case 1: // '\001'
                currentMenu = videosDetail;
                break;
            }
            break;

        case 7: // '\007'
            currentMenu = accountsMenu;
            break;

        case 8: // '\b'
            currentMenu = profileMenu;
            break;

        default:
            subState = 2;
            break;
        }
        switch(subState) {
        case 0: // '\0'
            // A snapshot that is not loaded keeps the step at 0 and nothing is drawn; a loaded but
            // failed one also stops here.
            if(currentMenu.loaded) {
                if(currentMenu.failed) {
                    return;
                }
                subState = 3;
            }
            break;

        case 1: // '\001'
            if(contentFetcher.done) {
                currentMenu.items = contentFetcher.getEntries();
                currentMenu.loaded = true;
                if(currentMenu.items != null) {
                    subState = 3;
                } else {
                    subState = 2;
                }
            }
            break;

        case 2: // '\002'
            graphics.setColor(accentColor);
            graphics.drawString("SERVICE NOT AVAILABLE", centerX, centerY, 17);
            currentMenu.failed = true;
            break;

        case 3: // '\003'
            if(!panelReady) {
                initLayout();
            }
            // Rows that fit are panelHeight / fontHeight. Example: with a 30-pixel bottom bar and
            // a 14-pixel font, panelHeight is 320 - (66 + 30 + 28) = 196, giving 14 rows.
            itemHeight = fontHeight;
            visibleItemCount = panelHeight / itemHeight;
            // Entering step 3 always moves the selection back to the first row.
            currentMenu.selectedIndex = 0;
            firstVisibleItem = 0;
            subState = 4;
            break;

        case 4: // '\004'
            // The description marquee runs only when the list is non-empty and the selected row
            // has description text in field 14; its text is reset only when it differs, so
            // scrolling carries on otherwise.
            if(currentMenu.items != null && currentMenu.items.length > 0 && currentMenu.items[currentMenu.selectedIndex].fields[14] != null && currentMenu.items[currentMenu.selectedIndex].fields[14].length() > 0) {
                if(!descriptionRenderer.text.equals(currentMenu.items[currentMenu.selectedIndex].fields[14])) {
                    descriptionRenderer.setText(currentMenu.items[currentMenu.selectedIndex].fields[14], smallFont);
                }
                descriptionRenderer.paint(graphics);
            }
            drawItemTree(graphics);
            break;

        default:
            break;
        }
    }

    /**
     * Places the list panel at (4, 66), 230 wide, with a height that leaves room for the bottom
     * bar and two text lines; panelClipHeight adds one line for the detail view. Both marquees are
     * recreated, the description one half a line below the panel, so any scroll state they had is
     * lost. Called by loadImages and again by selectMenu whenever panelReady is false.
     */
    private void initLayout() {
        panelX = 4;
        panelY = 66;
        panelWidth = 230;
        panelHeight = logicalHeight - (panelY + bottomBarImage.getHeight() + fontHeight * 2);
        panelClipHeight = panelHeight + fontHeight;
        menuTitleY = 54;
        panelReady = true;
        itemNameRenderer = new Marquee();
        itemNameRenderer.width = panelWidth - 12;
        itemNameRenderer.mode = 1;
        descriptionRenderer = new Marquee();
        descriptionRenderer.width = panelWidth - 12;
        descriptionRenderer.mode = 0;
        descriptionRenderer.setPosition(panelX + 6, panelY + panelHeight + fontHeight / 2);
    }

    /**
     * Saves the caller's clip, translates into the panel and clips to it, draws rows from
     * firstVisibleItem, then undoes the translation and restores the clip, so callers see no
     * change. An empty list shows one message row instead.
     */
    private void drawItemTree(Graphics g) {
        int i = g.getClipX();
        int j = g.getClipY();
        int k = g.getClipWidth();
        int l = g.getClipHeight();
        g.translate(panelX, panelY);
        g.setClip(0, 0, panelWidth, panelHeight);
        int i1 = 0;
        if(currentMenu.items == null || currentMenu.items.length <= 0) {
            g.setColor(whiteColor);
            // Empty lists on the shop screen report that a search found nothing; on other screens
            // they report no content for this device.
            if(menuIndex == 5) {
                if(!itemNameRenderer.text.equals("No results found! ")) {
                    itemNameRenderer.setText("No results found! ", smallFont);
                }
            } else if(!itemNameRenderer.text.equals("Sorry, no content compatible with your phone")) {
                itemNameRenderer.setText("Sorry, no content compatible with your phone", smallFont);
            }
            itemNameRenderer.setPosition(6, 0);
            itemNameRenderer.paint(g);
        } else {
            // The selected row scrolls its full name in the marquee; its text is reset only when
            // the name changes.
            if(!itemNameRenderer.text.equals(currentMenu.items[currentMenu.selectedIndex].fields[15])) {
                itemNameRenderer.setText(currentMenu.items[currentMenu.selectedIndex].fields[15], smallFont);
            }
            for(int j1 = firstVisibleItem; j1 < currentMenu.items.length; j1++) {
                String s = currentMenu.items[j1].fields[15];
                if(j1 == currentMenu.selectedIndex) {
                    g.setColor(accentColor);
                    g.fillRect(6, i1, panelWidth - 12, itemHeight);
                    itemNameRenderer.setPosition(6, i1);
                    itemNameRenderer.paint(g);
                } else {
                    // Example: with descriptionMaxLen 25, a 30-character name shows its first 25
                    // characters plus '...'; a name of exactly 25 also gets the dots, since the
                    // test is >=.
                    if(s.length() >= descriptionMaxLen) {
                        String s1 = s.substring(0, descriptionMaxLen);
                        s = (new StringBuffer()).append(s1).append("...").toString();
                    }
                    g.setColor(whiteColor);
                    g.drawString(s, 6, i1, 20);
                }
                // The row offset grows before the test, so the last row drawn may start inside the
                // panel and be cut off by the clip.
                if((i1 += itemHeight) > panelHeight) {
                    break;
                }
            }

        }
        g.translate(-panelX, -panelY);
        g.setClip(i, j, k, l);
    }

    /**
     * Animates the banner inside its own clip: after resting 10 s in phase 2 it picks the next
     * banner and slides down in phase 1, 10 pixels per 100 ms; at the bottom it swaps to that
     * banner and slides up in phase 0 until it rests at carouselMinY. With two banners, bannerNext
     * ^= 1 alternates 0 and 1, and the check after it moves on, with wrap, if that lands on the
     * current banner. The clip is reset to the logical area afterwards.
     */
    private void drawBanner(Graphics g) {
        g.setClip(carouselX, carouselMinY, carouselWidth, carouselHeight);
        if(frameTime - bannerSwitchTime > 10000L && carouselPhase == 2) {
            bannerSwitchTime = frameTime;
            bannerNext ^= 1;
            if(bannerNext == bannerCurrent) {
                bannerNext++;
                if(bannerNext >= bannerImages.length) {
                    bannerNext = 0;
                }
            }
            carouselPhase = 1;
        } else
        if(frameTime - lastFrameTime > 100L) {
            lastFrameTime = frameTime;
            if(carouselPhase == 0) {
                carouselY -= carouselStep;
                if(carouselY <= carouselMinY) {
                    carouselY = carouselMinY;
                    carouselPhase = 2;
                }
            } else
            if(carouselPhase == 1) {
                carouselY += carouselStep;
                if(carouselY >= carouselMaxY) {
                    carouselY = carouselMaxY;
                    carouselPhase = 0;
                    bannerCurrent = bannerNext;
                }
            }
        }
        g.drawImage(bannerImages[bannerCurrent], carouselX, carouselY, 20);
        g.setClip(0, 0, logicalWidth, logicalHeight);
    }

    /**
     * Draws the frame and title, then the screen for menuIndex. Fixed menus are built on first
     * use; server-backed lists that are not loaded set retryState 4 and a listing requestType and
     * call changeState(7), which leads through loading and handleResponse back to state 4 with the
     * list filled. Detail, history and result views take precedence over the list while they are
     * open.
     */
    private void drawCategory(Graphics graphics) {
        drawHeader(graphics);
        String s = menuLabels[menuIndex];
        graphics.setColor(whiteColor);
        // Second-level download, game and video listings are titled with the name of the category
        // that was opened rather than the main-menu label.
        if(menuIndex == 2 && subMenuIndex == 1 || menuIndex == 3 && subMenuIndex == 1 || menuIndex == 6 && subMenuIndex == 1) {
            graphics.drawString(selectedName, 7, menuTitleY, 36);
        } else {
            graphics.drawString(s, 7, menuTitleY, 36);
        }
        switch(menuIndex) {
        case 0: // '\0'
            switch(subMenuIndex) {
            case 0: // '\0'
                if(!newsMenu.loaded) {
                    buildNewsMenu();
                }
                selectMenu(graphics, 0);
                break;

            case 1: // '\001'
                if(!newsDetail.loaded) {
                    // The news channel listing is fetched as request type 24; the detail view
                    // still draws in the same frame.
                    retryState = 4;
                    requestType = 24;
                    changeState(7);
                } else {
                    currentMenu = newsDetail;
                }
                drawItemDetail(graphics);
                break;
            }
            break;

        case 1: // '\001'
            if(!messengerMenu.loaded) {
                buildMessengerMenu();
            }
            selectMenu(graphics, 1);
            break;

        case 2: // '\002'
            switch(subMenuIndex) {
            case 0: // '\0'
                if(!downloadMenu.loaded) {
                    buildDownloadMenu();
                }
                selectMenu(graphics, 2);
                break;

            case 1: // '\001'
                if(detailOpen) {
                    drawItemDetail(graphics);
                } else
                if(!downloadDetail.loaded) {
                    retryState = 4;
                    requestType = 22;
                    changeState(7);
                } else {
                    selectMenu(graphics, 2);
                }
                break;
            }
            break;

        case 3: // '\003'
            switch(subMenuIndex) {
            case 0: // '\0'
                if(!gamesMenu.loaded) {
                    buildGamesMenu();
                }
                selectMenu(graphics, 3);
                break;

            case 1: // '\001'
                if(detailOpen) {
                    drawItemDetail(graphics);
                } else
                if(!gamesDetail.loaded) {
                    retryState = 4;
                    requestType = 20;
                    changeState(7);
                } else {
                    selectMenu(graphics, 3);
                }
                break;
            }
            break;

        case 4: // '\004'
            if(!paymentsMenu.loaded) {
                buildTransferMenu();
            }
            selectMenu(graphics, 4);
            break;

        case 5: // '\005'
            switch(listingMode) {
            case 0: // '\0'
                if(!shopMenu.loaded) {
                    buildShopMenu();
                }
                selectMenu(graphics, 5);
                break;

            case 1: // '\001'
                // A purchase result shown through detailsShown comes first, then an open product
                // detail; both poll 2, 8 and # through handleInfoNav.
                if(detailsShown) {
                    scrollingText.paint(graphics);
                    handleInfoNav();
                } else
                if(detailOpen) {
                    drawItemDetail(graphics);
                    handleInfoNav();
                } else
                if(!telcoMenu.loaded) {
                    retryState = 4;
                    requestType = 15;
                    changeState(7);
                } else {
                    selectMenu(graphics, 5);
                }
                break;

            case 2: // '\002'
                if(detailsShown) {
                    scrollingText.paint(graphics);
                    handleInfoNav();
                } else
                if(detailOpen) {
                    drawItemDetail(graphics);
                    handleInfoNav();
                } else
                if(!gameSearchResults.loaded) {
                    retryState = 4;
                    requestType = 14;
                    changeState(7);
                } else {
                    selectMenu(graphics, 5);
                }
                break;
            }
            break;

        case 6: // '\006'
            switch(subMenuIndex) {
            case 0: // '\0'
                if(!videosMenu.loaded) {
                    buildVideosMenu();
                }
                selectMenu(graphics, 6);
                break;

            case 1: // '\001'
                if(detailOpen) {
                    drawItemDetail(graphics);
                } else
                if(!videosDetail.loaded) {
                    retryState = 4;
                    requestType = 23;
                    changeState(7);
                } else {
                    selectMenu(graphics, 6);
                }
                break;
            }
            break;

        case 7: // '\007'
            // The accounts screen shows the transaction history here while detailsShown is true.
            if(detailsShown) {
                scrollingText.paint(graphics);
                handleInfoNav();
            } else {
                if(!accountsMenu.loaded) {
                    buildAccountsMenu();
                }
                selectMenu(graphics, 7);
            }
            break;

        case 8: // '\b'
            if(!profileMenu.loaded) {
                buildProfileMenu();
            }
            selectMenu(graphics, 8);
            break;
        }
    }

    /**
     * Draws one of three detail layouts. Downloads, games and videos get the scrolling name, a
     * thumbnail with a spinner while it loads, a description box beside it, a blinking buy prompt
     * and the price, and the caller's clip and translation are restored afterwards. News shows the
     * first row's text in a full-width scrolling box. Other menus show a ScrollingText of name,
     * amount and points, rebuilt only when the selected row's id changes.
     */
    private void drawItemDetail(Graphics g) {
        if(menuIndex == 3 || menuIndex == 2 || menuIndex == 6) {
            if(!itemNameRenderer.text.equals(currentMenu.items[currentMenu.selectedIndex].fields[15])) {
                itemNameRenderer.setText(currentMenu.items[currentMenu.selectedIndex].fields[15], smallFont);
            }
            String s = currentMenu.items[currentMenu.selectedIndex].fields[14];
            int l = g.getClipX();
            int i1 = g.getClipY();
            int j1 = g.getClipWidth();
            int k1 = g.getClipHeight();
            g.translate(panelX, panelY);
            g.setClip(0, 0, panelWidth, panelClipHeight);
            g.setColor(0);
            int l1 = 0;
            g.setColor(whiteColor);
            itemNameRenderer.setPosition(6, 0);
            itemNameRenderer.paint(g);
            l1 += itemNameRenderer.height + smallGap;
            // Example: category Arcade and row '3. Foo ' give 'Arcade 3. Foo' after trimming, and
            // spaces become underscores: 'Arcade_3._Foo'. This is what a subscription request
            // sends as its description.
            description = (new StringBuffer()).append(selectedName).append(" ").append(currentMenu.items[currentMenu.selectedIndex].fields[15]).toString();
            description = description.trim();
            String s1 = description.replace(' ', '_');
            if(!description.equals(s1)) {
                description = s1;
            }
            if(itemImageLoader.loaded && itemImageLoader.image != null) {
                g.drawImage(itemImageLoader.image, 6, l1, 20);
            } else
            if(!itemImageLoader.loaded) {
                // spinning dot while the thumbnail loads
                g.setColor(accentColor);
                g.drawRect(6, l1, imageSize, imageSize);
                int l3 = imageSize >> 1;
                int k2 = l3 >> 1;
                // The spinner center is fixed on first use and not moved afterwards.
                if(spinnerCenter == null) {
                    spinnerCenter = new int[2];
                    spinnerCenter[0] = 6 + l3 - 2;
                    spinnerCenter[1] = l1 + l3 - 2;
                }
                // 12 degrees per frame, so a full turn takes 30 frames.
                spinnerAngle = (spinnerAngle += 12) % 360;
                Utils.rotatePoint(spinnerPos, spinnerCenter, spinnerAngle, k2, k2);
                g.setColor(0xff00ff);
                g.fillArc(spinnerPos[0], spinnerPos[1], 4, 4, 0, 360);
            }
            // A new thumbnail load starts only when the loader is idle and its URL is not the
            // selected row's thumbnail URL, field 25.
            if(!itemImageLoader.loading && !itemImageLoader.url.equals(currentMenu.items[currentMenu.selectedIndex].fields[25])) {
                itemImageLoader.load(currentMenu.items[currentMenu.selectedIndex].fields[25]);
            }
            // The text box sits right of the thumbnail: x is 6 + gap + 80 and its width is 230 -
            // 12 - 80 = 138.
            int k3 = 6 + smallGap;
            int i4 = panelWidth - 12 - imageSize;
            if(s != null) {
                // The box is refilled only when the selection changes; otherwise it keeps
                // scrolling.
                if(descriptionBox.owner == null || !descriptionBox.owner.equals(currentMenu.items[currentMenu.selectedIndex])) {
                    descriptionBox.clear();
                    // Height left under the name, less two gaps and the heights of the buy prompt
                    // and price lines.
                    int i5 = (panelClipHeight - l1) - smallGap * 2 - Utils.boldFont.getHeight() - fontHeight;
                    descriptionBox.setBounds(currentMenu.items[currentMenu.selectedIndex], k3 + imageSize, l1, i4, i5);
                    if(currentMenu.items[currentMenu.selectedIndex].fields[14] != null) {
                        descriptionBox.setText(s, 20);
                    }
                }
                descriptionBox.scrollStep();
                descriptionBox.paint(g);
            }
            // The buy prompt sits at the bottom of the detail clip and blinks on a 600 ms cycle;
            // the price goes one small line above it.
            int j2 = (panelClipHeight - smallGap) - Utils.boldFont.getHeight();
            if(Utils.blink(600, System.currentTimeMillis())) {
                Utils.drawOutlinedString(g, Utils.boldFont, "Press 5 to Buy", logicalWidth >> 1, j2, 0xff0000, 0xffffff, 17);
            }
            int k2 = j2 - (smallGap + fontHeight);
            // priceLabel is rebuilt only when the row's price in field 26 changes; an empty price
            // shows as 0.00.
            if(!priceRaw.equals(currentMenu.items[currentMenu.selectedIndex].fields[26])) {
                priceRaw = currentMenu.items[currentMenu.selectedIndex].fields[26];
                priceLabel = (new StringBuffer()).append("Price: RM").append(priceRaw.length() != 0 ? priceRaw : "0.00").toString();
            }
            g.setFont(smallFont);
            g.setColor(whiteColor);
            g.drawString(priceLabel, logicalWidth >> 1, k2, 17);
            g.translate(-panelX, -panelY);
            g.setClip(l, i1, j1, k1);
        } else
        if(menuIndex == 0) {
            g.translate(panelX, panelY);
            g.setClip(0, 0, panelWidth, panelClipHeight);
            g.setColor(0);
            String s2 = currentMenu.items[0].fields[15];
            int l2 = panelWidth - 12;
            if(s2 != null) {
                if(descriptionBox.owner == null || !descriptionBox.owner.equals(currentMenu.items[0])) {
                    descriptionBox.clear();
                    int l1 = (panelClipHeight - 0) - smallGap * 2 - Utils.boldFont.getHeight() - fontHeight;
                    descriptionBox.setBounds(currentMenu.items[0], 6, 0, l2, l1);
                    descriptionBox.setText(s2, 20);
                }
                descriptionBox.scrollStep();
                descriptionBox.paint(g);
            }
        } else {
            // Rebuilt only when the selected row's id in field 10 differs from the last one shown;
            // handleInfoNav clears lastDescription on #, so the next open rebuilds it.
            if(!lastDescription.equals(currentMenu.items[currentMenu.selectedIndex].fields[10])) {
                PortalListItem menuitem2 = currentMenu.items[currentMenu.selectedIndex];
                prepareScrollingText();
                scrollingText.appendText("Description", 1);
                scrollingText.appendText((new StringBuffer()).append(menuitem2.fields[15]).append("").toString(), 1);
                scrollingText.appendText(ContentFetcher.fieldCaptions[22], 1);
                scrollingText.appendText((new StringBuffer()).append(menuitem2.fields[22]).append("").toString(), 1);
                scrollingText.appendText(ContentFetcher.fieldCaptions[23], 1);
                scrollingText.appendText((new StringBuffer()).append(menuitem2.fields[23]).append("").toString(), 1);
                scrollingText.appendText("Press 5 to Buy", 1);
                lastDescription = menuitem2.fields[10];
            }
            scrollingText.paint(g);
        }
    }

    /**
     * Advances the carousel one step, then draws the nine icons in carouselDrawOrder, each
     * centered on its slot with the image that slot chooses; the selected entry's label is drawn
     * centered with its bottom at menuLabelY.
     */
    private void drawMainMenu(Graphics g) {
        drawHeader(g);
        rotateCarousel();
        g.drawImage(mainLogo, centerX, 30, 17);
        for(int j = 0; j < 9; j++) {
            g.drawImage(iconImages[carouselDrawOrder[j]][carouselPositions[carouselIndex[carouselDrawOrder[j]]][2]], carouselPositions[carouselIndex[carouselDrawOrder[j]]][0], carouselPositions[carouselIndex[carouselDrawOrder[j]]][1], 3);
            if(carouselDrawOrder[j] == menuIndex) {
                g.setColor(whiteColor);
                g.drawString(menuLabels[carouselDrawOrder[j]], centerX, menuLabelY, 33);
            }
        }

    }

    /**
     * Draws two option buttons, the highlighted one filled white with accent text. With flag set
     * they sit side by side and centered, the first at (240 - (60 * 2 + 5)) / 2 = 57 and the
     * second at 122; otherwise they are stacked at centerX - 30, the second 13 + 5 = 18 pixels
     * lower.
     */
    private void drawOptions(Graphics g, String s, String s1, int j, boolean flag) {
        int i1 = centerX - buttonWidth / 2;
        int j1 = centerX;
        if(flag) {
            i1 = (logicalWidth - (buttonWidth * 2 + buttonGap)) / 2;
            j1 = i1 + buttonWidth / 2;
        }
        g.setColor(whiteColor);
        if(yesSelected) {
            g.fillRect(i1, j, buttonWidth, buttonHeight);
        }
        g.setColor(yesSelected ? accentColor : whiteColor);
        // The label is centered in the 15-pixel button at y + (15 - fontHeight) / 2.
        g.drawString(s, j1, j + (buttonHeight - fontHeight >> 1), 17);
        if(flag) {
            i1 += buttonWidth + buttonGap;
            j1 = i1 + buttonWidth / 2;
        } else {
            j += 13 + buttonGap;
        }
        g.setColor(whiteColor);
        if(!yesSelected) {
            g.fillRect(i1, j, buttonWidth, buttonHeight);
        }
        g.setColor(yesSelected ? whiteColor : accentColor);
        g.drawString(s1, j1, j + (buttonHeight - fontHeight >> 1), 17);
    }

    /**
     * Draws a vertical list of full-width rows, each 4/3 of a font height (18 for a 14-pixel
     * font); the row at toggleIndex is filled white and its text runs in a marquee, the others are
     * plain centered text. The marquee is placed so its text is centered but never starts left of
     * the row, and it is repositioned only when its text changes.
     */
    private void drawOptions(Graphics graphics, String as[], int i, boolean flag) {
        int k = logicalWidth;
        int l = (fontHeight * 4) / 3;
        int i1 = centerX - k / 2;
        int j1 = centerX;
        if(flag) {
            i1 = (logicalWidth - (k * 2 + buttonGap)) / 2;
            j1 = i1 + k / 2;
        }
        for(int k1 = 0; k1 < as.length; k1++) {
            if(toggleIndex == k1) {
                graphics.setColor(whiteColor);
                graphics.fillRect(i1, i, k, l);
                graphics.setColor(accentColor);
                if(optionRenderer == null) {
                    optionRenderer = new Marquee();
                    optionRenderer.mode = 1;
                    optionRenderer.width = k;
                    optionRenderer.textColor = accentColor;
                }
                if(!optionRenderer.text.equals(as[k1])) {
                    optionRenderer.setText(as[k1], smallFont);
                    int l1 = j1 - smallFont.stringWidth(as[k1]) / 2;
                    if(l1 < i1)
                        l1 = i1;
                    optionRenderer.setPosition(l1, i + (l - fontHeight >> 1));
                }
                optionRenderer.paint(graphics);
            } else {
                graphics.setColor(whiteColor);
                graphics.drawString(as[k1], j1, i + (l - fontHeight >> 1), 17);
            }
            if(flag) {
                i1 += k + buttonGap;
                j1 = i1 + k / 2;
            } else {
                i += l;
            }
        }

    }

    /**
     * Wraps the text to 200 pixels and raises the overlay, replacing any earlier notice.
     */
    private void showNotice(String s) {
        noticeLines = Utils.wrapText(s, 200, smallFont);
        noticeShown = true;
    }

    private void hideNotice() {
        this.noticeLines = null;
        noticeShown = false;
    }

    /**
     * Sizes the box for the lines plus one line for the prompt, half a line of gap and 8 pixels of
     * padding. Example: 2 lines at 14 pixels give 14 * 3 + 7 + 8 = 57. The 200-wide box is
     * centered at x (240 - 200) / 2 = 20.
     */
    private void drawNotice(Graphics g) {
        int j = fontHeight * (noticeLines.length + 1) + (fontHeight >> 1) + 8;
        g.setColor(0);
        int k = logicalHeight - j >> 1;
        g.fillRect(logicalWidth - 200 >> 1, k, 200, j);
        g.setColor(0x999999);
        g.drawRect(logicalWidth - 200 >> 1, k, 199, j - 1);
        g.setColor(whiteColor);
        k += 4;
        int l = logicalWidth >> 1;
        for(int i1 = 0; i1 < noticeLines.length; i1++) {
            g.drawString(noticeLines[i1], l, k, 17);
            k += fontHeight;
        }

        k += fontHeight >> 1;
        g.setColor(accentColor);
        g.drawString("Press 5 to continue", l, k, 17);
    }

    /**
     * Draws the splash image, the version string at the bottom and a 150-pixel progress bar whose
     * fill grows 15 pixels every 450 ms.
     */
    private void drawSplash(Graphics g) {
        g.drawImage(splashImage, 0, 0, 20);
        if(frameTime - lastFrameTime > 450L) {
            lastFrameTime = frameTime;
            progressStep++;
        }
        g.setColor(accentColor);
        g.drawRect(centerX - 75, (logicalHeight - 75) + fontHeight + smallGap, 150, 10);
        g.setColor(whiteColor);
        g.fillRect((centerX - 75) + 1, ((logicalHeight - 75) + fontHeight + smallGap) + 1, progressStep * progressStepWidth, 9);

        g.setColor(whiteColor);
        g.drawString((new StringBuffer()).append("").append(version).toString(), centerX, logicalHeight, 33);
    }

    /**
     * Shows the input screen for requestType. Form types build or reset their form, register this
     * class as command listener, make it current and focus the first field to fill; types that
     * need no input (6, 7, 13, 15, 16 and 20 to 24) move straight to state 8. The request itself
     * goes out later, when commandAction accepts the form.
     */
    private void showScreen() {
        switch(requestType) {
        case 0: // '\0'
        case 1: // '\001'
            if(registrationForm == null) {
                registrationForm = new Form("Registration");
                registrationForm.addCommand(new Command("Register", 4, 1));
                registrationForm.addCommand(new Command("Cancel", 3, 1));
                registrationForm.setCommandListener(this);
            } else {
                registrationForm.deleteAll();
            }
            usernameField = new TextField("Username", "", 32, 0);
            // Constraint 65536 is TextField.PASSWORD and 3 is PHONENUMBER; the mobile number field
            // starts prefilled with 01.
            passwordField = new TextField("Password", "", 120, 65536);
            mobileNoField = new TextField("Mobile No", "01", 12, 3);
            registrationForm.append(usernameField);
            registrationForm.append(passwordField);
            registrationForm.append(mobileNoField);
            if(requestType == 1) {
                icNoField = new TextField("IC No. or Passport No.", "", 12, 0);
                emailField = new TextField("Email", "", 100, 1);
                registrationForm.append(icNoField);
                registrationForm.append(emailField);
            }
            Display.getDisplay(midlet).setCurrent(registrationForm);
            break;

        case 2: // '\002'
            if(loginForm == null) {
                loginForm = new Form("Login");
                loginForm.addCommand(new Command("Login", 4, 1));
                loginForm.addCommand(new Command("Cancel", 3, 1));
                loginForm.setCommandListener(this);
            } else {
                loginForm.deleteAll();
            }
            // Login pre-fills the saved username and mobile number and focuses the password when a
            // username is saved.
            usernameField = new TextField("Username", username, 32, 0);
            passwordField = new TextField("Password", "", 120, 65536);
            mobileNoField = new TextField("Mobile No", mobileNo, 12, 3);
            loginForm.append(usernameField);
            loginForm.append(passwordField);
            loginForm.append(mobileNoField);
            Display.getDisplay(midlet).setCurrent(loginForm);
            if(!username.equals(""))
                Display.getDisplay(midlet).setCurrentItem(passwordField);
            break;

        case 3: // '\003'
            if(profileForm == null) {
                // The email field is created only with the form; later visits just refresh its
                // text.
                emailField = new TextField("Email", email, 100, 0);
                profileForm = new Form("Edit MOL Profile");
                profileForm.addCommand(new Command("", 4, 1));
                profileForm.addCommand(new Command("Cancel", 3, 1));
                profileForm.setCommandListener(this);
            } else {
                profileForm.deleteAll();
            }
            mobileNoField = new TextField("Mobile No", mobileNo, 12, 3);
            emailField.setString(email);
            profileForm.append(mobileNoField);
            profileForm.append(emailField);
            Display.getDisplay(midlet).setCurrent(profileForm);
            break;

        case 4: // '\004'
            if(passwordForm == null) {
                oldPasswordField = new TextField("Old Password", "", 120, 65536);
                newPasswordField = new TextField("New Password", "", 120, 65536);
                confirmPasswordField = new TextField("Confirm New Password", "", 120, 65536);
                passwordForm = new Form("Change MOL Password");
                passwordForm.append(oldPasswordField);
                passwordForm.append(newPasswordField);
                passwordForm.append(confirmPasswordField);
                passwordForm.addCommand(new Command("", 4, 1));
                passwordForm.addCommand(new Command("Cancel", 3, 1));
                passwordForm.setCommandListener(this);
            } else {
                oldPasswordField.setString("");
                newPasswordField.setString("");
                confirmPasswordField.setString("");
            }
            Display.getDisplay(midlet).setCurrent(passwordForm);
            break;

        case 5: // '\005'
            // Rebuilt each time: the old-card field appears, masked, only when a card number is
            // saved, and focus goes to the new number.
            cardForm = new Form("Change MOL Freedom MasterCard Number");
            if(cardNumber != null && cardNumber.length() > 0) {
                oldCardField = createMaskedField("Old MOL Freedom MasterCard Number");
                cardForm.append(oldCardField);
            }
            newCardField = new TextField("New MOL Freedom MasterCard Number", "", 16, 2);
            cardForm.append(newCardField);
            newCardField.setString("");
            cardForm.addCommand(new Command("", 4, 1));
            cardForm.addCommand(new Command("Cancel", 3, 1));
            cardForm.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(cardForm);
            Display.getDisplay(midlet).setCurrentItem(newCardField);
            break;

        case 6: // '\006'
        case 7: // '\007'
            changeState(8);
            break;

        case 8: // '\b'
            if(freedomTransferForm == null) {
                freedomTransferForm = new Form("Transfer to MOL Freedom MasterCard");
                Ticker ticker = new Ticker("Transfer money from your MOL Freedom MasterCard to your friend's and family's MOL Freedom MasterCard");
                fromCardField = createMaskedField("From MOL Freedom MasterCard Number");
                toCardField = new TextField("To MOL Freedom MasterCard Number", "", 16, 2);
                // Constraint 5 is TextField.DECIMAL and 2 is NUMERIC.
                amountField = new TextField("Amount", "", 16, 5);
                freedomTransferForm.setTicker(ticker);
                freedomTransferForm.append(fromCardField);
                freedomTransferForm.append(toCardField);
                freedomTransferForm.append(amountField);
                freedomTransferForm.addCommand(new Command("Transfer", 4, 1));
                freedomTransferForm.addCommand(new Command("Cancel", 3, 1));
                freedomTransferForm.setCommandListener(this);
            } else {
                // A reused form refreshes its masked card field, since the saved number may have
                // changed.
                fillMaskedField(fromCardField);
            }
            openForm(freedomTransferForm, fromCardField, toCardField);
            break;

        case 9: // '\t'
            if(pointsTransferForm == null) {
                pointsTransferForm = new Form("Transfer to MOLePoints");
                Ticker ticker1 = new Ticker("Purchase MOLePoints using your MOL Freedom MasterCard and earn a 5% discount on your MOLePoints purchase");
                cardNoField = createMaskedField("MOL Freedom MasterCard Number");
                amountField = new TextField("Amount (Min. RM10)", "", 16, 5);
                pointsTransferForm.setTicker(ticker1);
                pointsTransferForm.append(cardNoField);
                pointsTransferForm.append(amountField);
                pointsTransferForm.addCommand(new Command("Transfer", 4, 1));
                pointsTransferForm.addCommand(new Command("Cancel", 3, 1));
                pointsTransferForm.setCommandListener(this);
            } else {
                fillMaskedField(cardNoField);
            }
            openForm(pointsTransferForm, cardNoField, amountField);
            break;

        case 10: // '\n'
            if(telcoTransferForm == null) {
                telcoTransferForm = new Form("Transfer to MOL Freedom MasterCard");
                Ticker ticker2 = new Ticker("RM1 surcharge applicable for MOL Freedom MasterCard to MOL Freedom MasterCard transfer with a limit of RM200 per transfer");
                telcoFromCardField = createMaskedField("From MOL Freedom MasterCard Number");
                toMobileField = new TextField("To Mobile No", "01", 12, 3);
                amountTelcoField = new TextField("Amount (Min. RM2)", "", 16, 5);
                telcoTransferForm.setTicker(ticker2);
                telcoTransferForm.append(telcoFromCardField);
                telcoTransferForm.append(toMobileField);
                telcoTransferForm.append(amountTelcoField);
                telcoTransferForm.addCommand(new Command("Transfer", 4, 1));
                telcoTransferForm.addCommand(new Command("Cancel", 3, 1));
                if(hasContacts) {
                    // Command type 8 is ITEM, which commandAction routes to the contacts picker.
                    telcoTransferForm.addCommand(new Command("Add from Contacts", 8, 1));
                }
                telcoTransferForm.setCommandListener(this);
            } else {
                fillMaskedField(telcoFromCardField);
            }
            openForm(telcoTransferForm, telcoFromCardField, toMobileField);
            break;

        case 11: // '\013'
            topupPointsForm = new Form("TopUp MOLePoints");
            serialNoField = new TextField("Serial No", "", 10, 2);
            pinField = new TextField("PIN", "", 14, 0);
            topupPointsForm.append(serialNoField);
            topupPointsForm.append(pinField);
            topupPointsForm.addCommand(new Command("TopUp", 4, 1));
            topupPointsForm.addCommand(new Command("Cancel", 3, 1));
            topupPointsForm.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(topupPointsForm);
            break;

        case 12: // '\f'
            topupCardForm = new Form("TopUp MOL Freedom MasterCard");
            Ticker ticker3 = new Ticker("MOL Freedom MasterCard TopUp is limited to two maximum TopUps per day at a limit of RM10,000.");
            cardNoField = createMaskedField("MOL Freedom MasterCard Number");
            pinField = new TextField("PIN", "", 10, 2);
            topupCardForm.setTicker(ticker3);
            topupCardForm.append(cardNoField);
            topupCardForm.append(pinField);
            topupCardForm.addCommand(new Command("TopUp", 4, 1));
            topupCardForm.addCommand(new Command("Cancel", 3, 1));
            topupCardForm.setCommandListener(this);
            fillMaskedField(cardNoField);
            openForm(topupCardForm, cardNoField, pinField);
            break;

        case 13: // '\r'
            changeState(8);
            break;

        case 14: // '\016'
            if(gamesSearchForm == null) {
                gamesSearchForm = new Form("Games Prepaid");
                Ticker ticker4 = new Ticker("Enjoy a 5% discount when you purchase Games Prepaid using MOL Freedom MasterCard");
                gameSearchField = new TextField("Enter first few letters of game name and click search", "", 32, 0);
                gamesSearchForm.setTicker(ticker4);
                gamesSearchForm.append(gameSearchField);
                gamesSearchForm.addCommand(new Command("Search", 4, 1));
                gamesSearchForm.addCommand(new Command("Back", 3, 1));
                gamesSearchForm.setCommandListener(this);
            }
            Display.getDisplay(midlet).setCurrent(gamesSearchForm);
            break;

        case 15: // '\017'
            changeState(8);
            break;

        case 16: // '\020'
            changeState(8);
            break;

        case 17: // '\021'
        case 18: // '\022'
            Ticker ticker5;
            if(requestType == 17) {
                ticker5 = new Ticker("A 5% surcharge is applicatble when purchasing using MOLePoints");
            } else {
                ticker5 = new Ticker("A 10% surcharge is applicatble when purchasing using MOLePoints");
            }
            // Choice type 1 is EXCLUSIVE; buildRequestUrl later reads the selected index to choose
            // points or card.
            purchaseMethodList = new List("Purchase Method", 1);
            purchaseMethodList.setTicker(ticker5);
            purchaseMethodList.append("By MOLePoints", null);
            purchaseMethodList.append("By MOL Freedom MasterCard", null);
            purchaseMethodList.addCommand(new Command("Proceed", 4, 1));
            purchaseMethodList.addCommand(new Command("Back", 3, 1));
            purchaseMethodList.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(purchaseMethodList);
            break;

        case 20: // '\024'
        case 22: // '\026'
        case 23: // '\027'
            changeState(8);
            break;

        case 21: // '\025'
            changeState(8);
            break;

        case 24: // '\030'
            changeState(8);
            break;

        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
            // Password re-check for history (25), telco transfer (26) and points transfer (27);
            // the username is shown but cannot be edited.
            passwordLoginForm = new Form("Login");
            usernameField = new TextField("Username", "", 32, TextField.UNEDITABLE);
            passwordField = new TextField("Password", "", 120, 65536);
            usernameField.setString(username);
            passwordLoginForm.append(usernameField);
            passwordLoginForm.append(passwordField);
            passwordLoginForm.addCommand(new Command("Login", 4, 1));
            passwordLoginForm.addCommand(new Command("Cancel", 3, 1));
            passwordLoginForm.setCommandListener(this);
            Display.getDisplay(midlet).setCurrent(passwordLoginForm);
            Display.getDisplay(midlet).setCurrentItem(passwordField);
            break;

        default:
            break;
        }
    }

    /**
     * Handles every form and list. An OK command validates the screen it came from, copies values
     * into the session fields and, unless it returns early, calls changeState(8) to send the
     * request for the current requestType. Validation failures show a notice, return to retryState
     * and bring the canvas back. ITEM opens the contacts picker; any other command cancels,
     * returning to the right screen and restoring savedRequestType.
     */
    public final void commandAction(Command command, Displayable screen) {
        if(command.getCommandType() == Command.OK) {
            if(screen == loginForm || screen == registrationForm) {
                // Signing in as a different user first wipes the saved username, mobile, card and
                // email.
                if(username.compareTo(usernameField.getString()) != 0) {
                    clearCredentials();
                }
                username = usernameField.getString();
                password = passwordField.getString();
                hashedPassword = md5Hex(passwordField.getString());
                mobileNo = mobileNoField.getString();
                // Registration needs username, password and mobile number, plus the id number for
                // the second registration type; if any is empty the form simply stays open.
                if(requestType == 0 || requestType == 1) {
                    if(username.length() == 0 || passwordField.getString().length() == 0 || mobileNo.length() == 0) {
                        return;
                    }
                    if(requestType == 1 && icNoField.getString().length() <= 0) {
                        return;
                    }
                }
            } else
            if(screen == profileForm) {
                mobileNo = mobileNoField.getString();
                email = emailField.getString();
            } else
            if(screen == passwordForm) {
                // The old password is checked by comparing its MD5 hex with the session hash.
                if(!hashedPassword.equals(md5Hex(oldPasswordField.getString()))) {
                    showNotice("Invalid old password!<BR>Please try again");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                String s = newPasswordField.getString();
                if(s.length() == 0) {
                    showNotice(" Invalid new password!<BR>Please try again");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                if(!s.equals(confirmPasswordField.getString())) {
                    showNotice("New password does not match<BR>Please try again");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                // Only the hash of the new password is kept; handleResponse makes it current once
                // the change succeeds.
                newPassword = md5Hex(newPasswordField.getString());
            } else
            if(screen == cardForm) {
                String s1 = newCardField.getString();
                // A card number must have at least 16 digits; the field itself allows at most 16.
                if(s1.length() < 16) {
                    showNotice(" Invalid new Freedom Card Number!<BR>Please try again");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                cardNumber = s1;
                saveSettings();
            } else
            if(screen == purchaseTelcoForm) {
                String s2 = mobileNoToReloadField.getString();
                if(s2.length() < 10) {
                    showNotice("Invalid mobile no!<BR>Please try again");
                    // An invalid reload number restores the saved request type and shows the
                    // canvas without a state change.
                    requestType = savedRequestType;
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                reloadMobileNo = s2;
            } else
            if(screen == amountForm) {
                if(amountDefaultField.getString().length() == 0) {
                    amountDefaultField.setString("0");
                }
            } else
            if(screen == gamesSearchForm) {
                // Marking the results unloaded makes the next category frame send the search.
                gameSearchResults.loaded = false;
            } else
            if(screen == purchaseMethodList) {
                // Paying by points goes straight on; paying by card first asks for the card
                // number.
                if(purchaseMethodList.getSelectedIndex() == 0) {
                    submitPurchase();
                    return;
                }
                if(creditCardPurchaseForm == null) {
                    creditCardPurchaseForm = new Form("Purchase by MOL Freedom MasterCard");
                    creditCardField = createMaskedField("MOL Freedom MasterCard Number");
                    creditCardPurchaseForm.append(creditCardField);
                    creditCardPurchaseForm.addCommand(new Command("Proceed", 4, 1));
                    creditCardPurchaseForm.addCommand(new Command("Cancel", 3, 1));
                    creditCardPurchaseForm.setCommandListener(this);
                } else {
                    fillMaskedField(creditCardField);
                }
                Display.getDisplay(midlet).setCurrent(creditCardPurchaseForm);
                return;
            } else
            if(screen == creditCardPurchaseForm) {
                // Stores a typed card number as cardNumber; a masked field keeps the saved one.
                readCardNumber(creditCardField);
                submitPurchase();
                return;
            } else
            if(screen == telcoTransferForm) {
                String s3 = amountTelcoField.getString();
                if(telcoFromCardField.getString().length() == 0) {
                    showNotice("Invalid MOL Freedom MasterCard Number");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                if(toMobileField.getString().length() < 10) {
                    showNotice("Invalid mobile no!");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                // An empty amount or one below 2 is refused.
                if(s3.length() == 0 || Double.parseDouble(s3) < 2D) {
                    showNotice("Please enter amount more than RM2");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
            } else
            if(screen == pointsTransferForm) {
                String s4 = amountField.getString();
                if(cardNoField.getString().length() == 0) {
                    showNotice("Invalid MOL Freedom MasterCard Number");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                // An empty amount or one below 10 is refused.
                if(s4.length() == 0 || Double.parseDouble(s4) < 10D) {
                    showNotice("Please enter amount more than RM10");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
            } else
            if(screen == topupCardForm) {
                if(cardNoField.getString().length() == 0) {
                    showNotice("Invalid MOL Freedom MasterCard Number");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                if(pinField.getString().length() == 0) {
                    showNotice("No PIN entered");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
            } else
            if(screen == topupPointsForm) {
                if(serialNoField.getString().length() == 0) {
                    showNotice("Serial Number is empty");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                if(pinField.getString().length() == 0) {
                    showNotice("PIN is empty");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
            } else
            if(screen == contactsList) {
                if(requestType == 10) {
                    // The selected row index is used for both the picker and contactBook.values,
                    // and spaces are removed before the number fills the telco transfer or reload
                    // field.
                    toMobileField.setString(stripSpaces(contactBook.values[contactsList.getSelectedIndex()]));
                    Display.getDisplay(midlet).setCurrent(telcoTransferForm);
                } else {
                    mobileNoToReloadField.setString(stripSpaces(contactBook.values[contactsList.getSelectedIndex()]));
                    Display.getDisplay(midlet).setCurrent(purchaseTelcoForm);
                }
                return;
            } else
            if(screen == passwordLoginForm) {
                String s5 = passwordField.getString().trim();
                if(s5.compareTo(password) != 0) {
                    showNotice("Invalid password<BR>Please try again");
                    changeState(retryState);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
                // Once the password matches, history (25) is sent at once as type 6, while telco
                // (26) and points (27) transfers become types 10 and 9 and go to state 7 to show
                // their forms.
                switch(requestType) {
                case 25: // '\031'
                    requestType = 6;
                    break;

                case 27: // '\033'
                    requestType = 9;
                    changeState(7);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;

                case 26: // '\032'
                    requestType = 10;
                    changeState(7);
                    Display.getDisplay(midlet).setCurrent(this);
                    return;
                }
            }
            changeState(8);
            Display.getDisplay(midlet).setCurrent(this);
            return;
        } else
        if(command.getCommandType() == Command.ITEM) {
            Display.getDisplay(midlet).setCurrent(contactsList);
            return;
        } else
        if(screen == gamesSearchForm) {
            listingMode = 0;
            changeState(4);
            Display.getDisplay(midlet).setCurrent(this);
            return;
        } else
        if(screen == contactsList) {
            if(requestType == 10) {
                Display.getDisplay(midlet).setCurrent(telcoTransferForm);
            } else {
                Display.getDisplay(midlet).setCurrent(purchaseTelcoForm);
            }
        } else {
            changeState(retryState);
        }
        // Cancel paths restore the request type saved when the list row was opened.
        requestType = savedRequestType;
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Example: '012 345 6789' becomes '0123456789'.
     */
    private static String stripSpaces(String s) {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < s.length(); i++) {
            char c;
            if((c = s.charAt(i)) != ' ')
                stringbuffer.append(c);
        }

        return stringbuffer.toString();
    }

    /**
     * A telco purchase whose selected row name contains a fixed substring first asks for the
     * number to reload; every other purchase clears reloadMobileNo and goes to loading. The reload
     * form is built once, with a contacts command only when the phone book had entries.
     */
    private void submitPurchase() {
        int i = currentMenu.items[currentMenu.selectedIndex].fields[15].indexOf("Digi");
        if(requestType == 18 && i != -1) {
            if(purchaseTelcoForm == null) {
                purchaseTelcoForm = new Form("Purchase Telco");
                purchaseTelcoForm.addCommand(new Command("Purchase", 4, 1));
                purchaseTelcoForm.addCommand(new Command("Cancel", 3, 1));
                if(hasContacts) {
                    purchaseTelcoForm.addCommand(new Command("Add from Contacts", 8, 1));
                }
                purchaseTelcoForm.setCommandListener(this);
                mobileNoToReloadField = new TextField("Mobile No. To Reload", "", 12, 3);
                purchaseTelcoForm.append(mobileNoToReloadField);
            }
            Display.getDisplay(midlet).setCurrent(purchaseTelcoForm);
            return;
        }
        reloadMobileNo = "";
        changeState(8);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Every screen change goes through here. Going from the main menu or the error screen into the
     * category view first resets the shop to its menu and downloads, games and videos to their
     * category list. It then records the previous screen, resets subState and the loading spinner,
     * closes an open detail unless lastKey is 4, marks the content fetcher done so handleKey
     * accepts keys, and restarts the banner and animation timers.
     */
    private void changeState(int i) {
        if((screenState == 3 || screenState == 10) && i == 4) {
            if(menuIndex == 5)
                listingMode = 0;
            else
            if(menuIndex == 2 || menuIndex == 3 || menuIndex == 6) {
                subMenuIndex = 0;
            }
        }
        screenEnterTime = System.currentTimeMillis();
        previousState = screenState;
        screenState = i;
        subState = 0;
        spinnerIndex = 0;
        if(lastKey != 4)
            detailOpen = false;
        contentFetcher.done = true;
        bannerSwitchTime = System.currentTimeMillis();
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Order matters: settings load before forms read username, soft keys are found before keys
     * arrive, both loaders exist before changeState writes contentFetcher.done, and all snapshots
     * exist before drawCategory reads them. changeState(1) comes last, so the splash starts only
     * when everything is ready.
     */
    private void init() {
        loadSettings();
        detectSoftKeys();
        contentFetcher = new ContentFetcher(midlet);
        dataLoader = new XmlHttpClient(midlet);
        try {
            splashImage = Image.createImage("/zone/imgs/QVGA/splash01.png");
        } catch(IOException ioexception) {}
        profileMenu = new ListSnapshot("");
        accountsMenu = new ListSnapshot("");
        paymentsMenu = new ListSnapshot("");
        gameProductsMenu = new ListSnapshot("");
        gameSearchResults = new ListSnapshot("");
        telcoMenu = new ListSnapshot("");
        telcoDetail = new ListSnapshot("");
        messengerMenu = new ListSnapshot("");
        newsMenu = new ListSnapshot("");
        newsDetail = new ListSnapshot("");
        videosMenu = new ListSnapshot("");
        videosDetail = new ListSnapshot("");
        shopMenu = new ListSnapshot("");
        gamesMenu = new ListSnapshot("");
        gamesDetail = new ListSnapshot("");
        downloadMenu = new ListSnapshot("");
        downloadDetail = new ListSnapshot("");
        loadErrorMessages();
        loadContacts();
        running = true;
        changeState(1);
    }

    /**
     * Fixed menu rows use four fields: 15 the title, 13 the row kind, 12 the request type that
     * opening the row starts, 14 the description shown under the list. Kind 5 rows start their
     * request type on 5; here 3 opens the profile form, 4 the password form and 5 the card form.
     */
    private void buildProfileMenu() {
        profileMenu.items = new PortalListItem[3];
        PortalListItem menuitem2 = new PortalListItem();
        menuitem2.fields[15] = "Change MOL Profile details";
        menuitem2.fields[13] = "5";
        menuitem2.fields[12] = "3";
        menuitem2.fields[14] = "Update your e-mail and mobile number";
        profileMenu.items[0] = menuitem2;
        PortalListItem menuitem2_1 = new PortalListItem();
        menuitem2_1.fields[15] = "Change MOL Password";
        menuitem2_1.fields[13] = "5";
        menuitem2_1.fields[12] = "4";
        menuitem2_1.fields[14] = "Change your MOL account password instantly";
        profileMenu.items[1] = menuitem2_1;
        PortalListItem menuitem2_2 = new PortalListItem();
        menuitem2_2.fields[15] = "Save/Change MOL Freedom MasterCard Number";
        menuitem2_2.fields[13] = "5";
        menuitem2_2.fields[12] = "5";
        menuitem2_2.fields[14] = "Save/Change your MOL Freedom MasterCard number for your convenience";
        profileMenu.items[2] = menuitem2_2;
        profileMenu.loaded = true;
    }

    /**
     * Request types 12 and 11 open the two top-up forms, 7 fetches the points balance and 6 the
     * transaction history.
     */
    private void buildAccountsMenu() {
        accountsMenu.items = new PortalListItem[4];
        PortalListItem menuitem2 = new PortalListItem();
        menuitem2.fields[15] = "TopUp MOL Freedom MasterCard";
        menuitem2.fields[13] = "5";
        menuitem2.fields[12] = "12";
        menuitem2.fields[14] = "MOL Freedom MasterCard TopUp is limited to two maximum TopUps per day at a limit of RM10,000.";
        accountsMenu.items[0] = menuitem2;
        PortalListItem menuitem2_1 = new PortalListItem();
        menuitem2_1.fields[15] = "TopUp MOLePoints";
        menuitem2_1.fields[13] = "5";
        menuitem2_1.fields[12] = "11";
        menuitem2_1.fields[14] = "TopUp your MOLePoints account by keying in the MOLePoints TopUp code purchased from your nearest 7-Eleven or MOLePoints Centers";
        accountsMenu.items[1] = menuitem2_1;
        PortalListItem menuitem2_2 = new PortalListItem();
        menuitem2_2.fields[15] = "MOLePoints Balance";
        menuitem2_2.fields[13] = "5";
        menuitem2_2.fields[12] = "7";
        menuitem2_2.fields[14] = "View your MOLePoints Balance";
        accountsMenu.items[2] = menuitem2_2;
        PortalListItem menuitem2_3 = new PortalListItem();
        menuitem2_3.fields[15] = "View Previous Transactions";
        menuitem2_3.fields[13] = "5";
        menuitem2_3.fields[12] = "6";
        menuitem2_3.fields[14] = "View your MOLePoints last 3 transactions";
        accountsMenu.items[3] = menuitem2_3;
        accountsMenu.loaded = true;
    }

    /**
     * Request type 10 opens the transfer-to-mobile form and 9 the points transfer form.
     */
    private void buildTransferMenu() {
        paymentsMenu.items = new PortalListItem[2];
        PortalListItem menuitem2 = new PortalListItem();
        menuitem2.fields[15] = "Transfer to MOL Freedom MasterCard";
        menuitem2.fields[13] = "5";
        menuitem2.fields[12] = "10";
        menuitem2.fields[14] = "RM1 surcharge applicable for MOL Freedom MasterCard to MOL Freedom MasterCard transfer with a limit of RM200 per transfer";
        paymentsMenu.items[0] = menuitem2;
        PortalListItem menuitem2_1 = new PortalListItem();
        menuitem2_1.fields[15] = "Transfer to MOLePoints";
        menuitem2_1.fields[13] = "5";
        menuitem2_1.fields[12] = "9";
        menuitem2_1.fields[14] = "Purchase MOLePoints using your MOL Freedom MasterCard and earn a 5% discount on your MOLePoints purchase";
        paymentsMenu.items[1] = menuitem2_1;
        paymentsMenu.loaded = true;
    }

    /**
     * Opening either row changes listingMode in handleKey instead of sending its request type: row
     * 0 selects the telco listing, row 1 game search.
     */
    private void buildShopMenu() {
        shopMenu.items = new PortalListItem[2];
        PortalListItem menuitem2 = new PortalListItem();
        menuitem2.fields[15] = "Telecommunication Prepaids";
        menuitem2.fields[13] = "5";
        menuitem2.fields[12] = "15";
        menuitem2.fields[14] = "Purchase your telecommunication prepaid products using MOL Freedom MasterCard and MOLePoints";
        shopMenu.items[0] = menuitem2;
        PortalListItem menuitem2_1 = new PortalListItem();
        menuitem2_1.fields[15] = "Games Prepaid";
        menuitem2_1.fields[13] = "5";
        menuitem2_1.fields[12] = "14";
        menuitem2_1.fields[14] = "Enjoy a 5% discount when you purchase Games Prepaid using MOL Freedom MasterCard";
        shopMenu.items[1] = menuitem2_1;
        shopMenu.loaded = true;
    }

    /**
     * Turns the parsed rows into a numbered menu of kind-5 rows with request type i. Rows are
     * looked up as rowName plus 1, 2 and so on up to rowCount; at the first missing row the array
     * is cut to the rows found, so later rows are dropped. Example: rowCount 3 with row 2 missing
     * leaves one item.
     */
    private void buildMenu(ListSnapshot listsnapshot, int i) {
        int j = dataLoader.rowCount;
        listsnapshot.items = new PortalListItem[j];
        String s = dataLoader.rowName;
        int k = 1;
        String s1 = ". ";
        String s2 = String.valueOf(5);
        String s3 = String.valueOf(i);
        for(int l = 1; l <= j; l++) {
            KeyValueTable keyvaluetable = (KeyValueTable)dataLoader.results.get((new StringBuffer()).append(s).append(l).toString());
            PortalListItem menuitem2 = new PortalListItem();
            menuitem2.fields[13] = s2;
            menuitem2.fields[12] = s3;
            if(keyvaluetable == null) {
                PortalListItem amenuitem2[] = new PortalListItem[l - k];
                System.arraycopy(listsnapshot.items, 0, amenuitem2, 0, amenuitem2.length);
                listsnapshot.items = amenuitem2;
                break;
            }
            menuitem2.fields[10] = keyvaluetable.values[0];
            // Label example: row 2 named Foo with values[2] equal to 'true' becomes '2. Foo
            // (New)'.
            menuitem2.fields[15] = (new StringBuffer()).append(l).append(s1).append(keyvaluetable.values[1]).append(" ").append(keyvaluetable.values[2].equals("true") ? "(New)" : "").toString();
            listsnapshot.items[l - k] = menuitem2;
        }

        listsnapshot.loaded = true;
    }

    /**
     * Works like buildMenu, but rows carry kind i and request type j, their id from PID, a
     * numbered description label, the amount formatted from hundredths in field 22 and the points
     * in field 23. holdsProducts and itemRequestType let # in handleKey mark the list for
     * reloading.
     */
    private void buildProductList(ListSnapshot listsnapshot, int i, int j) {
        int k = dataLoader.rowCount;
        listsnapshot.items = new PortalListItem[k];
        String s = dataLoader.rowName;
        int l = 1;
        String s1 = ". ";
        String s2 = String.valueOf(i);
        String s3 = String.valueOf(j);
        for(int i1 = 1; i1 <= k; i1++) {
            KeyValueTable keyvaluetable = (KeyValueTable)dataLoader.results.get((new StringBuffer()).append(s).append(i1).toString());
            PortalListItem menuitem2 = new PortalListItem();
            menuitem2.fields[13] = s2;
            menuitem2.fields[12] = s3;
            if(keyvaluetable == null) {
                PortalListItem amenuitem2[] = new PortalListItem[i1 - l];
                System.arraycopy(listsnapshot.items, 0, amenuitem2, 0, amenuitem2.length);
                listsnapshot.items = amenuitem2;
                break;
            }
            menuitem2.fields[10] = keyvaluetable.get(productFieldKeys[0]);
            menuitem2.fields[15] = (new StringBuffer()).append(i1).append(s1).append(keyvaluetable.get(productFieldKeys[1])).toString();
            menuitem2.fields[22] = (new StringBuffer()).append("").append(formatAmount(keyvaluetable.get(productFieldKeys[2]))).toString();
            menuitem2.fields[23] = keyvaluetable.get(productFieldKeys[3]);
            listsnapshot.items[i1 - l] = menuitem2;
        }

        listsnapshot.loaded = true;
        listsnapshot.holdsProducts = true;
        listsnapshot.itemRequestType = j;
    }

    /**
     * News listing: kind-1 rows with the content id and name, stopping at the first missing row as
     * buildMenu does.
     */
    private void buildListing(ListSnapshot listsnapshot, int i) {
        int j = dataLoader.rowCount;
        listsnapshot.items = new PortalListItem[j];
        String s = dataLoader.rowName;
        int k = 1;
        String s1 = String.valueOf(1);
        String s2 = String.valueOf(i);
        for(int l = 1; l <= j; l++) {
            KeyValueTable keyvaluetable = (KeyValueTable)dataLoader.results.get((new StringBuffer()).append(s).append(l).toString());
            PortalListItem menuitem2 = new PortalListItem();
            menuitem2.fields[13] = s1;
            menuitem2.fields[12] = s2;
            if(keyvaluetable == null) {
                PortalListItem amenuitem2[] = new PortalListItem[l - k];
                System.arraycopy(listsnapshot.items, 0, amenuitem2, 0, amenuitem2.length);
                listsnapshot.items = amenuitem2;
                break;
            }
            menuitem2.fields[10] = keyvaluetable.get(contentFieldKeys[0]);
            menuitem2.fields[15] = keyvaluetable.get(contentFieldKeys[1]);
            listsnapshot.items[l - k] = menuitem2;
        }

        listsnapshot.loaded = true;
    }

    /**
     * Unlike the other builders, missing rows are skipped instead of ending the list: k counts
     * them, later rows move down by k, and the array is trimmed to rowCount - k at the end. Rows
     * keep their original numbers, so rows 1, 3 and 4 of 4 become items 0 to 2 labelled 1., 3. and
     * 4. Each row copies id, name, description, thumbnail URL (25), download or page URL (24),
     * price (26) and type (27).
     */
    private void buildCntListing(ListSnapshot listsnapshot, int i) {
        int j = dataLoader.rowCount;
        listsnapshot.items = new PortalListItem[j];
        int k = 0;
        String s = dataLoader.rowName;
        int l = 1;
        String s1 = ". ";
        String s2 = String.valueOf(1);
        String s3 = String.valueOf(i);
        for(int i1 = 1; i1 <= j; i1++) {
            KeyValueTable keyvaluetable = (KeyValueTable)dataLoader.results.get((new StringBuffer()).append(s).append(i1).toString());
            if(keyvaluetable == null) {
                k++;
                continue;
            }
            String s4 = keyvaluetable.get(contentFieldKeys[0]);
            String s5 = keyvaluetable.get(contentFieldKeys[7]);
            String s6 = keyvaluetable.get(contentFieldKeys[1]);
            // paging and category entries are not numbered
            if(!s5.equals("Next") && !s5.equals("Prev") && !s5.equals("Cate")) {
                s6 = (new StringBuffer()).append(i1).append(s1).append(s6).toString();
            }
            PortalListItem menuitem2 = new PortalListItem();
            menuitem2.fields[13] = s2;
            menuitem2.fields[12] = s3;
            menuitem2.fields[10] = s4;
            menuitem2.fields[15] = (new StringBuffer()).append(s6).append(" ").append(keyvaluetable.get(contentFieldKeys[3]).equals("true") ? "(New)" : "").toString();
            menuitem2.fields[14] = keyvaluetable.get(contentFieldKeys[2]);
            menuitem2.fields[25] = keyvaluetable.get(contentFieldKeys[4]);
            menuitem2.fields[24] = keyvaluetable.get(contentFieldKeys[5]);
            menuitem2.fields[26] = keyvaluetable.get(contentFieldKeys[6]);
            menuitem2.fields[27] = keyvaluetable.get(contentFieldKeys[7]);
            listsnapshot.items[i1 - l - k] = menuitem2;
        }

        if(k > 0) {
            PortalListItem amenuitem2[] = new PortalListItem[j - k];
            System.arraycopy(listsnapshot.items, 0, amenuitem2, 0, amenuitem2.length);
            listsnapshot.items = amenuitem2;
        }
        listsnapshot.loaded = true;
    }

    private void buildMessengerMenu() {
        messengerMenu.items = new PortalListItem[1];
        PortalListItem menuitem2 = new PortalListItem();
        menuitem2.fields[15] = "Start Instant Messenger";
        menuitem2.fields[13] = "5";
        menuitem2.fields[12] = "";
        menuitem2.fields[14] = "Keep in touch with your friends on Yahoo, MSN, AIM & ICQ wherever you are";
        messengerMenu.items[0] = menuitem2;
        messengerMenu.loaded = true;
    }

    private void buildNewsMenu() {
        newsMenu.items = new PortalListItem[newsCategoryIds.length];
        for(int i = 0; i < newsCategoryIds.length; i++) {
            PortalListItem menuitem2 = new PortalListItem();
            // Example: position 0 shows '1. ' followed by newsChannelNames[newsCategoryIds[0]].
            menuitem2.fields[15] = (new StringBuffer()).append(i + 1).append(". ").append(newsChannelNames[newsCategoryIds[i]]).toString();
            menuitem2.fields[13] = "5";
            menuitem2.fields[12] = "24";
            menuitem2.fields[14] = "Stay updated and entertained with Sports, Jokes, Facts & lots more!";
            newsMenu.items[i] = menuitem2;
        }

        newsMenu.loaded = true;
    }

    private void buildDownloadMenu() {
        downloadMenu.items = new PortalListItem[downloadCategoryIds.length];
        for(int i = 0; i < downloadCategoryIds.length; i++) {
            PortalListItem menuitem2 = new PortalListItem();
            menuitem2.fields[15] = categoryLabels[downloadCategoryIds[i]];
            menuitem2.fields[13] = "5";
            menuitem2.fields[12] = "22";
            menuitem2.fields[14] = "Download cool Wallpapers, Tones & Screensavers into your phone";
            downloadMenu.items[i] = menuitem2;
        }

        downloadMenu.loaded = true;
    }

    private void buildGamesMenu() {
        gamesMenu.items = new PortalListItem[gamesCategoryIds.length];
        for(int i = 0; i < gamesCategoryIds.length; i++) {
            PortalListItem menuitem2 = new PortalListItem();
            menuitem2.fields[15] = categoryLabels[gamesCategoryIds[i]];
            menuitem2.fields[13] = "5";
            menuitem2.fields[12] = "20";
            menuitem2.fields[14] = "Turn your mobile phone into a gaming console with cool Mobile Games";
            gamesMenu.items[i] = menuitem2;
        }

        gamesMenu.loaded = true;
    }

    private void buildVideosMenu() {
        videosMenu.items = new PortalListItem[videoCategoryIds.length];
        for(int i = 0; i < videoCategoryIds.length; i++) {
            PortalListItem menuitem2 = new PortalListItem();
            menuitem2.fields[15] = categoryLabels[videoCategoryIds[i]];
            menuitem2.fields[13] = "5";
            menuitem2.fields[12] = "23";
            menuitem2.fields[14] = "Turn your mobile phone into a Television. Watch your favourite videos on the move";
            videosMenu.items[i] = menuitem2;
        }

        videosMenu.loaded = true;
    }

    /**
     * Loads every image in a single try block; the panel layout and banner geometry below are set
     * only after the last image has loaded. Each entry's fourth image slot shares the one spacer
     * image.
     */
    private void loadImages() {
        try {
            topBarImage = Image.createImage("/zone/imgs/QVGA/top_bar02.png");
            bottomBarImage = Image.createImage("/zone/imgs/QVGA/bottom_bar.png");
            topBarLogo = Image.createImage("/zone/imgs/QVGA/top_bar01.png");
            spacerImage = Image.createImage("/zone/imgs/QVGA/spacer.png");
            backgroundImages[0] = Image.createImage("/zone/imgs/QVGA/bg.png");
            backgroundImages[1] = Image.createImage("/zone/imgs/QVGA/bg_menu_2.png");
            menuTextBar = Image.createImage("/zone/imgs/QVGA/menu_text_bar.png");
            bannerImages[0] = Image.createImage("/zone/imgs/QVGA/bottom_ad_01.png");
            bannerImages[1] = Image.createImage("/zone/imgs/QVGA/bottom_ad_02.png");
            iconImages[2][0] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobiledownloads1.png");
            iconImages[2][1] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobiledownloads2.png");
            iconImages[2][2] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobiledownloads3.png");
            iconImages[2][3] = spacerImage;
            iconImages[1][0] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilechat1.png");
            iconImages[1][1] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilechat2.png");
            iconImages[1][2] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilechat3.png");
            iconImages[1][3] = spacerImage;
            iconImages[3][0] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilegames1.png");
            iconImages[3][1] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilegames2.png");
            iconImages[3][2] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilegames3.png");
            iconImages[3][3] = spacerImage;
            iconImages[7][0] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilepayments1.png");
            iconImages[7][1] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilepayments2.png");
            iconImages[7][2] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilepayments3.png");
            iconImages[7][3] = spacerImage;
            iconImages[4][0] = Image.createImage("/zone/imgs/QVGA/icon_molzone_manageaccounts1.png");
            iconImages[4][1] = Image.createImage("/zone/imgs/QVGA/icon_molzone_manageaccounts2.png");
            iconImages[4][2] = Image.createImage("/zone/imgs/QVGA/icon_molzone_manageaccounts3.png");
            iconImages[4][3] = spacerImage;
            iconImages[5][0] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobileshop1.png");
            iconImages[5][1] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobileshop2.png");
            iconImages[5][2] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobileshop3.png");
            iconImages[5][3] = spacerImage;
            iconImages[6][0] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilevideos1.png");
            iconImages[6][1] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilevideos2.png");
            iconImages[6][2] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilevideos3.png");
            iconImages[6][3] = spacerImage;
            iconImages[0][0] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilealerts1.png");
            iconImages[0][1] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilealerts2.png");
            iconImages[0][2] = Image.createImage("/zone/imgs/QVGA/icon_molzone_mobilealerts3.png");
            iconImages[0][3] = spacerImage;
            iconImages[8][0] = Image.createImage("/zone/imgs/QVGA/icon_molzone_manageprofiles1.png");
            iconImages[8][1] = Image.createImage("/zone/imgs/QVGA/icon_molzone_manageprofiles2.png");
            iconImages[8][2] = Image.createImage("/zone/imgs/QVGA/icon_molzone_manageprofiles3.png");
            iconImages[8][3] = spacerImage;
            mainLogo = Image.createImage("/zone/imgs/QVGA/mainmenu_logo.png");
            initLayout();
            carouselWidth = bannerImages[0].getWidth();
            carouselHeight = bannerImages[0].getHeight();
            // The banner is centered and rests just above the bottom bar; the key hints go 2
            // pixels below its resting bottom edge, and the main-menu label line is fixed at 215.
            carouselX = logicalWidth - carouselWidth >> 1;
            carouselMaxY = logicalHeight - bottomBarImage.getHeight();
            carouselMinY = carouselMaxY - carouselHeight;
            carouselY = carouselMaxY;
            menuHintY = carouselMaxY + 2;
            menuLabelY = 215;
        } catch(IOException ioexception) {
            return;
        }
    }

    public final void keyRepeated(int i) {
    }

    /**
     * Clears the released key's game-action bit and resets lastKeyCode so handleInfoNav stops
     * scrolling.
     */
    public final void keyReleased(int i) {
        int j = gameActionBit(i);
        keyState &= ~j;
        lastKeyCode = -999;
    }

    /**
     * Ignores keys while contentFetcher.busy is set or during the splash. Non-digit codes are
     * mapped to digits from the held game actions, in the order LEFT '4', RIGHT '6', UP '2', DOWN
     * '8', FIRE '5', then soft keys become '*' and '#'. Every screen below therefore handles only
     * 50, 52, 53, 54, 56, 42 and 35, and other keys only update lastKeyCode.
     */
    public final void keyPressed(int i) {
        int j = 0;
        if(contentFetcher.busy || screenState == 1) {
            return;
        }
        j = gameActionBit(i);
        keyState |= j;
        // The bit values are 1 << game action: 4 LEFT, 0x20 RIGHT, 2 UP, 0x40 DOWN, 0x100 FIRE.
        if(i < 48 || 57 < i) {
            if((keyState & 4) != 0)
                i = 52;
            else
            if((keyState & 0x20) != 0)
                i = 54;
            else
            if((keyState & 2) != 0)
                i = 50;
            else
            if((keyState & 0x40) != 0)
                i = 56;
            else
            if((keyState & 0x100) != 0)
                i = 53;
            // The soft-key test runs after the mapping, so a soft key that also reports a held
            // game action is taken as that action's digit.
            if(i == softKey1Code)
                i = 42;
            else
            if(i == softKey2Code)
                i = 35;
        }
        // While a notice shows, only 5 does anything, and it also resets lastKey.
        if(noticeShown) {
            if(i == 53) {
                hideNotice();
                lastKey = -1;
            }
            return;
        }
        switch(screenState) {
        case 3: // '\003'
            navigateCategory(i);
            if(i == 53)
                changeState(4);
            if(i == 42)
                openExitDialog();
            break;

        case 4: // '\004'
            switch(i) {
            case 42: // '*'
                openExitDialog();
                break;

            // 4 and 6 switch category with wrap between 0 and 8; the same key then also reaches
            // handleKey, which has no action for it.
            case 52: // '4'
                detailsShown = false;
                if(--menuIndex < 0) {
                    menuIndex = 8;
                }
                subMenuIndex = 0;
                subState = 0;
                changeState(4);
                break;

            case 54: // '6'
                detailsShown = false;
                if(++menuIndex >= 9) {
                    menuIndex = 0;
                }
                subMenuIndex = 0;
                subState = 0;
                changeState(4);
                break;
            }
            handleKey(i);
            break;

        case 5: // '\005'
            // 2 selects Yes, 8 No, and 5 confirms: Yes asks the MIDlet to exit, No returns to the
            // previous screen.
            if(i == 50) {
                yesSelected = true;
            } else
            if(i == 56) {
                yesSelected = false;
            }
            if(i == 53) {
                if(yesSelected) {
                    midlet.requestExitByZone();
                } else {
                    changeState(previousState);
                }
            }
            break;

        // 2 or 8 flips between the two login types; 5 opens the login form (type 2) for the first
        // row or the registration form (type 1) for the second.
        case 6: // '\006'
            if(i == 50 || i == 56) {
                toggleIndex ^= 1;
            } else if(i == 42) {
                openExitDialog();
            }
            if(i == 53) {
                if(toggleIndex == 0) {
                    requestType = 2;
                } else {
                    requestType = 1;
                }
                changeState(7);
            }
            break;

        case 10: // '\n'
            if(i == 53) {
                changeState(retryState);
            }
            break;
        }
        lastKeyCode = i;
    }

    /**
     * Moves the selection with 2 and 8 and keeps it inside the scroll window, acts on 5 according
     * to the row's kind in field 13, and steps back on #. Nothing happens until
     * contentFetcher.done is true, and every call resets pageMode so only a paging row can set it.
     */
    private void handleKey(int keyCode) {
        if(!contentFetcher.done)
            return;
        pageMode = 0;
        if(keyCode == 50 && !detailOpen) {
            // Up wraps from the first row to the last. Example with 10 rows and 5 visible: from
            // row 0 the selection becomes 9 and, since -1 < 9 - 5, firstVisibleItem becomes 5,
            // showing rows 5 to 9.
            currentMenu.selectedIndex--;
            if(currentMenu.selectedIndex < 0) {
                currentMenu.selectedIndex = currentMenu.items.length - 1;
            }
            if(firstVisibleItem > currentMenu.selectedIndex) {
                firstVisibleItem = currentMenu.selectedIndex;
                return;
            }
            if(firstVisibleItem - 1 < currentMenu.selectedIndex - visibleItemCount) {
                firstVisibleItem = (currentMenu.selectedIndex - visibleItemCount) + 1;
                return;
            }
        } else
        if(keyCode == 56 && !detailOpen) {
            // Down wraps from the last row to the first. From row 9 with the window at 5 to 9,
            // selection 0 lies above the window, so firstVisibleItem becomes 0; a move one past
            // the window's bottom scrolls it by one row.
            currentMenu.selectedIndex++;
            if(currentMenu.selectedIndex >= currentMenu.items.length) {
                currentMenu.selectedIndex = 0;
            }
            if(firstVisibleItem + visibleItemCount - 1 < currentMenu.selectedIndex) {
                firstVisibleItem++;
                return;
            }
            if(firstVisibleItem > currentMenu.selectedIndex) {
                firstVisibleItem = currentMenu.selectedIndex;
                return;
            }
        } else
        if(keyCode == 53) {
            // While a history or result view is up, 5 does nothing.
            if(detailsShown) {
                return;
            }
            savedRequestType = requestType;
            PortalListItem menuitem2 = currentMenu.items.length > 0 ? currentMenu.items[currentMenu.selectedIndex] : null;
            // 5 on an open detail sends the row's own request type through the form step, e.g. 21
            // for content rows or 17 for game products.
            if(detailOpen) {
                detailOpen = false;
                retryState = 4;
                requestType = Integer.parseInt(currentMenu.items[currentMenu.selectedIndex].fields[12]);
                changeState(7);
                return;
            }
            // Kind 1 rows are content or product entries: Next, Prev and Cate rows store their URL
            // as pageToken and mark the list unloaded so drawCategory fetches that page, and any
            // other kind-1 row opens its detail.
            if(currentMenu.items.length > 0 && menuitem2.fields[13].length() > 0 && Integer.parseInt(menuitem2.fields[13]) == 1) {
                String s = "";
                if(menuitem2.fields[27] != null)
                    s = menuitem2.fields[27].trim();
                if(s.equals("Next")) {
                    pageToken = menuitem2.fields[24].trim();
                    pageMode = 2;
                    currentMenu.loaded = false;
                } else
                if(s.equals("Prev")) {
                    pageToken = menuitem2.fields[24].trim();
                    pageMode = 1;
                    currentMenu.loaded = false;
                } else
                if(s.equals("Cate")) {
                    pageToken = menuitem2.fields[24].trim();
                    pageMode = 3;
                    currentMenu.loaded = false;
                } else {
                    detailOpen = true;
                }
            } else
            if(currentMenu.items.length > 0 && currentMenu.items[currentMenu.selectedIndex].fields[13].length() > 0 && Integer.parseInt(currentMenu.items[currentMenu.selectedIndex].fields[13]) == 5) {
                selectedName = currentMenu.items[currentMenu.selectedIndex].fields[15];
                if(menuIndex == 5 && listingMode == 0) {
                    if(currentMenu.selectedIndex == 0) {
                        listingMode = 1;
                    } else {
                        listingMode = 2;
                    }
                } else
                if(menuIndex == 2 && subMenuIndex == 0) {
                    subMenuIndex = 1;
                    downloadDetail.loaded = false;
                } else
                if(menuIndex == 3 && subMenuIndex == 0) {
                    subMenuIndex = 1;
                    gamesDetail.loaded = false;
                } else
                if(menuIndex == 6 && subMenuIndex == 0) {
                    subMenuIndex = 1;
                    videosDetail.loaded = false;
                } else
                if(currentMenu.items[currentMenu.selectedIndex].fields[12].equals("")) {
                    midlet.startAppIM();
                } else
                if(menuIndex == 0 && subMenuIndex == 0) {
                    subMenuIndex = 1;
                    newsDetail.loaded = false;
                } else {
                    retryState = 4;
                    requestType = Integer.parseInt(currentMenu.items[currentMenu.selectedIndex].fields[12]);
                    changeState(7);
                }
            }
        } else
        if(keyCode == 35)
            if(detailOpen) {
                detailOpen = false;
            } else
            if(detailsShown) {
                requestType = savedRequestType;
            } else
            if(currentMenu != null && currentMenu.holdsProducts) {
                requestType = currentMenu.itemRequestType;
                currentMenu.loaded = false;
                subState = 0;
            } else
            if(menuIndex == 5 && listingMode != 0) {
                listingMode = 0;
                subState = 0;
            } else
            if(menuIndex == 2 && subMenuIndex != 0) {
                subState = 0;
                if(currentMenu.items.length > 0 && currentMenu.items[0].fields[27].equals("CONTENT")) {
                    requestType = currentMenu.itemRequestType;
                    currentMenu.loaded = false;
                } else {
                    subMenuIndex = 0;
                }
            } else
            if(menuIndex == 3 && subMenuIndex != 0) {
                subMenuIndex = 0;
                subState = 0;
            } else
            if(menuIndex == 6 && subMenuIndex != 0) {
                subMenuIndex = 0;
                subState = 0;
            } else
            if(menuIndex == 0 && subMenuIndex != 0) {
                subMenuIndex = 0;
                subState = 0;
            } else {
                changeState(3);
            }
    }

    /**
     * Opens the exit dialog with No highlighted.
     */
    private void openExitDialog() {
        yesSelected = false;
        changeState(5);
    }

    /**
     * Reads the four persisted strings; the store is loaded only on the first call.
     */
    private void loadSettings() {
        if(prefs == null) {
            prefs = RecordStoreMap.loadFromRecordStore("");
        }
        username = prefs.getString(prefKeys[0]);
        mobileNo = prefs.getString(prefKeys[1]);
        cardNumber = prefs.getString(prefKeys[2]);
        email = prefs.getString(prefKeys[3]);
    }

    /**
     * Writes only non-null values, then saves the whole map, so a null field keeps the value
     * already stored.
     */
    private void saveSettings() {
        if(username != null)
            prefs.setString(prefKeys[0], username);
        if(mobileNo != null)
            prefs.setString(prefKeys[1], mobileNo);
        if(cardNumber != null)
            prefs.setString(prefKeys[2], cardNumber);
        if(email != null)
            prefs.setString(prefKeys[3], email);
        RecordStoreMap.saveToRecordStore("", prefs);
    }

    /**
     * Blanks the persisted profile and saves it at once, so the previous user's details do not
     * carry over to a new username.
     */
    private void clearCredentials() {
        username = "";
        mobileNo = "";
        cardNumber = "";
        email = "";
        saveSettings();
    }

    /**
     * Clearing the held keys on hide and on show stops a key released while another screen was
     * current from staying held.
     */
    public final void hideNotify() {
        keyState = 0;
    }

    public final void showNotify() {
        keyState = 0;
    }

    /**
     * Draws copies of an image in a row or a column from (i, j). An l of -1, or of the image's own
     * height, tiles across with logicalWidth / width + 1 copies, e.g. 5 copies of a 50-pixel tile
     * for 240; any other l tiles downward with logicalHeight / height + 1 copies. The loop reuses
     * i as its counter after the start x has been copied to j1.
     */
    private void tileImage(Graphics g, Image image, int i, int j, int k, int l) {
        int i1 = 0;
        int j1 = i;
        int k1 = j;
        int l1 = image.getWidth();
        int i2 = image.getHeight();
        if(l == -1)
            l = i2;
        if(i2 == l) {
            i1 = logicalWidth / l1 + 1;
            for(i = 0; i < i1; i++) {
                g.drawImage(image, j1, k1, 20);
                j1 += l1;
            }

        } else {
            i1 = (logicalHeight / i2) + 1;
            for(i = 0; i < i1; i++) {
                g.drawImage(image, j1, k1, 20);
                k1 += i2;
            }

        }
    }

    /**
     * MD5 over the string's bytes in the platform default encoding, turned into hex text by
     * Md5Digest.toHex.
     */
    public static final String md5Hex(String s) {
        return Md5Digest.toHex(new Md5Digest(s.getBytes()).digest());
    }

    /**
     * Places a point on an ellipse around center ai1, with horizontal radius j and vertical radius
     * k, at angle i in degrees (callers pass 0 to 359), and writes it into ai. The angle splits
     * into quadrant i / 90 and offset i % 90, mirrored in quadrants 1 and 3 so a 0-90 table serves
     * all four; sinTable[90 - a] scales x and sinTable[a] scales y, each divided by 1000 with
     * rounding and signed by quadrantFactors. Example: 100 degrees is quadrant 1 with offset 10,
     * mirrored to 80.
     */
    private static void rotatePoint(int ai[], int ai1[], int i, int j, int k) {
        int i1 = 0;
        int j1 = 0;
        int k1 = 0;
        int l1 = 0;
        int i2 = 0;
        int j2 = 0;
        i1 = i / 90;
        j1 = i % 90;
        if(i1 == 1 || i1 == 3)
            j1 = 90 - j1;
        j2 = 90 - j1;
        k1 = sinTable[j2];
        l1 = sinTable[j1];
        k1 = ((k1 * j) + 500) / 1000;
        k1 *= quadrantFactors[i1][0];
        ai[0] = ai1[0] + k1;
        l1 = ((l1 * k) + 500) / 1000;
        l1 *= quadrantFactors[i1][1];
        ai[1] = ai1[1] + l1;
    }

    /**
     * Fills the 40 slots at 9-degree steps on an ellipse of radii 75 and 30 around (i, j), gives
     * each slot an image index from its angle band, puts the nine entries on their starting slots
     * and sorts the draw order. It also resets the selection to entry 0.
     */
    private void initCarousel(int i, int j) {
        menuIndex = 0;
        int ai[] = new int[2];
        ai[0] = i;
        ai[1] = j;
        int ai1[] = new int[2];
        int ai2[] = {
            0, 9, 18, 27, 36, 45, 54, 63, 72, 81,
            90, 99, 108, 117, 126, 135, 144, 153, 162, 171,
            180, 189, 198, 207, 216, 225, 234, 243, 252, 261,
            270, 279, 288, 297, 306, 315, 324, 333, 342, 351
        };
        int k = 0;
        for(int l = 0; l < carouselPositions.length; l++) {
            rotatePoint(ai1, ai, ai2[k], 75, 30);
            carouselPositions[l][0] = ai1[0];
            carouselPositions[l][1] = ai1[1];
            int i1 = ai2[k];
            // Angles 45 to 135 use index 3, the spacer; 136 to 198 and 342 through 44 use 2; 199
            // to 269 and 271 to 341 use 1. Of these 40 angles only 270, slot 30, falls in no band,
            // so it keeps the array's initial 0, and slot 30 is the selected entry's home.
            if(45 <= i1 && i1 <= 135)
                carouselPositions[l][2] = 3;
            else
            if(136 <= i1 && i1 <= 198 || 342 <= i1 || i1 <= 44)
                carouselPositions[l][2] = 2;
            else
            if(199 <= i1 && i1 <= 269 || 271 <= i1 && i1 <= 341)
                carouselPositions[l][2] = 1;
            else
            if(i1 == 27)
                carouselPositions[l][2] = 0;
            k++;
        }

        // Starting slots: entry 0 at slot 30, 270 degrees, which is the selected home, and the
        // others spread round the ellipse; carouselDefaults gets the same values as homes relative
        // to the selection.
        carouselIndex[0] = 30;
        carouselIndex[1] = 34;
        carouselIndex[2] = 38;
        carouselIndex[3] = 2;
        carouselIndex[4] = 6;
        carouselIndex[5] = 14;
        carouselIndex[6] = 18;
        carouselIndex[7] = 22;
        carouselIndex[8] = 26;
        carouselDefaults[0] = 30;
        carouselDefaults[1] = 34;
        carouselDefaults[2] = 38;
        carouselDefaults[3] = 2;
        carouselDefaults[4] = 6;
        carouselDefaults[5] = 14;
        carouselDefaults[6] = 18;
        carouselDefaults[7] = 22;
        carouselDefaults[8] = 26;
        for(int j1 = 0; j1 < 9; j1++) {
            carouselDrawOrder[j1] = j1;
        }

        sortCarousel();
    }

    /**
     * Moves each entry one slot per frame toward its home, carouselDefaults at its offset from the
     * selection. The direction comes from the selected entry alone, +1 when its slot is 9 to 30
     * and -1 otherwise, and every moving entry takes it, wrapping between 0 and 39; once the
     * selection is home, the last direction stays in use. Example: a selection at slot 34 moves
     * 33, 32, 31, 30 over four frames, one at slot 26 moves up to 30. The draw order is re-sorted
     * only when something moved.
     */
    private void rotateCarousel() {
        if(carouselIndex[menuIndex] != carouselDefaults[0]) {
            if(9 <= carouselIndex[menuIndex] && carouselIndex[menuIndex] <= 30) {
                carouselDirection = 1;
            } else {
                carouselDirection = -1;
            }
        }
        int i = 0;
        int j = menuIndex;
        carouselChanged = false;
        do {
            if(carouselIndex[j] != carouselDefaults[i]) {
                carouselIndex[j] += carouselDirection;
                if(carouselIndex[j] >= carouselPositions.length) {
                    carouselIndex[j] = 0;
                }
                if(carouselIndex[j] < 0) {
                    carouselIndex[j] = carouselPositions.length - 1;
                }
                carouselChanged = true;
            }
            i++;
            j++;
            j %= 9;
        } while(i < carouselDefaults.length);
        if(carouselChanged) {
            sortCarousel();
        }
    }

    /**
     * Orders the nine entries so that higher image indexes come first; drawMainMenu paints in this
     * order, so entries with lower indexes are painted last, over the others.
     */
    private void sortCarousel() {
        for(int i = 0; i < 8; i++) {
            for(int j = i + 1; j < 9; j++) {
                if(carouselPositions[carouselIndex[carouselDrawOrder[i]]][2] < carouselPositions[carouselIndex[carouselDrawOrder[j]]][2]) {
                    int k = carouselDrawOrder[i];
                    carouselDrawOrder[i] = carouselDrawOrder[j];
                    carouselDrawOrder[j] = k;
                }
            }

        }

    }

    /**
     * 4 and 6 move the main-menu selection with wrap between 0 and 8; rotateCarousel then animates
     * the icons toward it.
     */
    private void navigateCategory(int i) {
        if(i == 52) {
            menuIndex--;
            if(menuIndex < 0) {
                menuIndex = 8;
                return;
            }
        } else
        if(i == 54) {
            menuIndex++;
            if(menuIndex >= 9) {
                menuIndex = 0;
                return;
            }
        }
    }

    public final void pointerPressed(int i, int j) {
    }

    public final void pointerDragged(int i, int j) {
    }

    /**
     * Returns 0 for keys with no game action, so they set no bit.
     */
    private int gameActionBit(int i) {
        int j = 0;
        int k = 0;
        j = getGameAction(i);
        if(j != 0)
            k = 1 << j;
        return k;
    }

    /**
     * Finds the soft-key codes, first by probing for vendor-specific classes with Class.forName,
     * which fixes the codes, and otherwise by asking getKeyName about candidate codes. It ends
     * with a scan of every code from -127 to 126, taking a code whose name contains SOFT as the
     * left key if the name has a 1 and the right key if it has a 2; when getKeyName throws, -6 and
     * -7 fill whichever code is still 0.
     */
    private void detectSoftKeys() {
        try {
            if(Class.forName("com.nokia.mid.ui.FullCanvas") != null) {
                softKey1Code = -6;
                softKey2Code = -7;
                return;
            }
        } catch(ClassNotFoundException classnotfoundexception) { }

        try {
            if(Class.forName("") != null) {
                softKey1Code = -1;
                softKey2Code = -4;
                return;
            }
        } catch(ClassNotFoundException classnotfoundexception1) { }

        try {
            if(Class.forName("com.motorola.phonebook.PhoneBookRecord") != null) {
                // With that class present, code -21 named as a soft key selects -21 and -22;
                // otherwise 21 and 22 are used.
                if(getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
                    softKey1Code = -21;
                    softKey2Code = -22;
                } else {
                    softKey1Code = 21;
                    softKey2Code = 22;
                }
                return;
            }
        }
        catch(ClassNotFoundException _ex)
        {
            try {
                if(getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
                    softKey1Code = 21;
                    softKey2Code = 22;
                }
                if(getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
                    softKey1Code = -6;
                    softKey2Code = -7;
                }
            } catch(Exception _ex2) { }
        }
        for(keyScanIndex = -127; keyScanIndex < 127; keyScanIndex++) {
            try {
                if(getKeyName(keyScanIndex).toUpperCase().indexOf("SOFT") >= 0) {
                    if(getKeyName(keyScanIndex).indexOf("1") >= 0)
                        softKey1Code = keyScanIndex;
                    if(getKeyName(keyScanIndex).indexOf("2") >= 0)
                        softKey2Code = keyScanIndex;
                }
            } catch(Exception _ex) {
                if(softKey1Code == 0)
                    softKey1Code = -6;
                if(softKey2Code == 0)
                    softKey2Code = -7;
            }
        }

    }

    /**
     * Creates the view over the panel on first use, setting the shared scroll step to 14, and
     * empties it for new content on every call.
     */
    private void prepareScrollingText() {
        if(scrollingText == null) {
            scrollingText = new ScrollingText(panelX, panelY, panelWidth, panelHeight, true);
            ScrollingText.scrollStep = 14;
        }
        scrollingText.clear();
    }

    /**
     * Renders every result row as a block: a heading, then fields in historyFieldOrder. The amount
     * at step 2 is formatted from hundredths, e.g. 1250 as RM12.50. The name and value pairs for
     * the serial number and each PIN, steps 5 to 12, appear only when their value is present, the
     * serial number needing more than one character, and the expiry date only when non-empty. A
     * missing row appends a blank line instead.
     */
    private void showTransactionHistory() {
        prepareScrollingText();
        String s = dataLoader.rowName;
        scrollingText.setText("Transaction History", 1);
        if(dataLoader.rowCount > 0) {
            for(int i = 1; i <= dataLoader.rowCount; i++) {
                KeyValueTable keyvaluetable = (KeyValueTable)dataLoader.results.get((new StringBuffer()).append(s).append(i).toString());
                if(keyvaluetable == null) {
                    scrollingText.appendText("", 0);
                } else {
                    scrollingText.appendText((new StringBuffer()).append("Transaction ").append(i).toString(), 0);
                    for(int j = 0; j < historyFieldOrder.length; j++) {
                        if(j == 2) {
                            String s1 = keyvaluetable.get(historyKeys[historyFieldOrder[j]]).trim();
                            s1 = formatAmount(s1);
                            scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[j]]).append(s1).toString(), 0);
                        } else
                        if(j == 5) {
                            ;
                        } else
                        if(j == 6) {
                            if(keyvaluetable.get(historyKeys[historyFieldOrder[6]]).trim().length() > 1) {
                                scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[5]]).append(keyvaluetable.get(historyKeys[historyFieldOrder[5]])).toString(), 0);
                                scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[6]]).append(keyvaluetable.get(historyKeys[historyFieldOrder[6]])).toString(), 0);
                            }
                        } else
                        if(j == 7) {
                            ;
                        } else
                        if(j == 8) {
                            if(keyvaluetable.get(historyKeys[historyFieldOrder[8]]).trim().length() > 0) {
                                scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[7]]).append(keyvaluetable.get(historyKeys[historyFieldOrder[7]])).toString(), 0);
                                scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[8]]).append(keyvaluetable.get(historyKeys[historyFieldOrder[8]])).toString(), 0);
                            }
                        } else
                        if(j == 9) {
                            ;
                        } else
                        if(j == 10) {
                            if(keyvaluetable.get(historyKeys[historyFieldOrder[10]]).trim().length() > 0) {
                                scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[9]]).append(keyvaluetable.get(historyKeys[historyFieldOrder[9]])).toString(), 0);
                                scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[10]]).append(keyvaluetable.get(historyKeys[historyFieldOrder[10]])).toString(), 0);
                            }
                        } else
                        if(j == 11) {
                            ;
                        } else
                        if(j == 12) {
                            if(keyvaluetable.get(historyKeys[historyFieldOrder[12]]).trim().length() > 0) {
                                scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[11]]).append(keyvaluetable.get(historyKeys[historyFieldOrder[11]])).toString(), 0);
                                scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[12]]).append(keyvaluetable.get(historyKeys[historyFieldOrder[12]])).toString(), 0);
                            }
                        } else
                        if(j == 13) {
                            if(keyvaluetable.get(historyKeys[historyFieldOrder[13]]).trim().length() > 0) {
                                scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[13]]).append(keyvaluetable.get(historyKeys[historyFieldOrder[13]])).toString(), 0);
                            }
                        } else {
                            scrollingText.appendText((new StringBuffer()).append(historyLabels[historyFieldOrder[j]]).append(keyvaluetable.get(historyKeys[historyFieldOrder[j]])).toString(), 0);
                        }
                    }

                    // A blank line separates one transaction from the next.
                    scrollingText.appendText("", 0);
                }
            }

        } else {
            scrollingText.appendText("", 0);
        }
        detailsShown = true;
    }

    /**
     * Shows the first result row: order number, serial number, up to three PINs each only when its
     * value is non-empty, expiry, description, amount and points. The amount is padded to two
     * decimals, so 5 becomes 5.00, 5. becomes 5.00 and 5.5 becomes 5.50. If a lookup or call
     * throws, the remaining lines are skipped and those already appended stay.
     */
    private void showPurchaseResult(int i) {
        prepareScrollingText();
        String s = dataLoader.rowName;
        scrollingText.setText("PURCHASE RESULT", 1);
        KeyValueTable keyvaluetable = (KeyValueTable)dataLoader.results.get((new StringBuffer()).append(s).append(1).toString());
        if(keyvaluetable == null && i == 100) {
            scrollingText.appendText("Your reload has been successfully completed<BR>", 1);
        } else
        if(keyvaluetable == null) {
            scrollingText.appendText("", 1);
        } else {
            try {
                scrollingText.appendText((new StringBuffer()).append("Order No<BR>").append(keyvaluetable.get(purchaseResultKeys[0])).append("").toString(), 1);
                scrollingText.appendText((new StringBuffer()).append(keyvaluetable.get(purchaseResultKeys[1])).append("").append(keyvaluetable.get(purchaseResultKeys[2])).append("").toString(), 1);
                if(!keyvaluetable.get(purchaseResultKeys[4]).equals("")) {
                    scrollingText.appendText((new StringBuffer()).append(keyvaluetable.get(purchaseResultKeys[3])).append("").append(keyvaluetable.get(purchaseResultKeys[4])).append("").toString(), 1);
                }
                if(!keyvaluetable.get(purchaseResultKeys[6]).equals("")) {
                    scrollingText.appendText((new StringBuffer()).append(keyvaluetable.get(purchaseResultKeys[5])).append("").append(keyvaluetable.get(purchaseResultKeys[6])).append("").toString(), 1);
                }
                if(!keyvaluetable.get(purchaseResultKeys[8]).equals("")) {
                    scrollingText.appendText((new StringBuffer()).append(keyvaluetable.get(purchaseResultKeys[7])).append("").append(keyvaluetable.get(purchaseResultKeys[8])).append("").toString(), 1);
                }
                scrollingText.appendText((new StringBuffer()).append("Expiry Date<BR>").append(keyvaluetable.get(purchaseResultKeys[10])).append("").toString(), 1);
                scrollingText.appendText((new StringBuffer()).append("Product Description<BR>").append(keyvaluetable.get(purchaseResultKeys[11])).append("").toString(), 1);
                int j = 0;
                String s1 = keyvaluetable.get(purchaseResultKeys[12]);
                String s2 = "";
                if((j = s1.indexOf(".")) < 0) {
                    s1 = (new StringBuffer()).append(s1).append(".00").toString();
                } else
                if(j == s1.length() - 1) {
                    s1 = (new StringBuffer()).append(s1).append("00").toString();
                } else {
                    s1 = (new StringBuffer()).append(s1).append("0").toString();
                }
                scrollingText.appendText((new StringBuffer()).append("Product Amount (RM)<BR>").append(s1).append("").toString(), 1);
                scrollingText.appendText((new StringBuffer()).append("Product Bees<BR>").append(keyvaluetable.get(purchaseResultKeys[14])).append("").toString(), 1);
            } catch(Exception exception) { }
        }
        detailsShown = true;
    }

    /**
     * Polled every frame while a history, result or product detail is shown: holding 2 or 8
     * scrolls one step per frame, and # clears lastDescription and detailsShown so the list comes
     * back and the next detail is rebuilt.
     */
    private void handleInfoNav() {
        if(lastKeyCode == 50) {
            scrollingText.scrollUp();
        } else
        if(lastKeyCode == 56) {
            scrollingText.scrollDown();
        } else
        if(lastKeyCode == 35) {
            lastDescription = "";
            detailsShown = false;
        }
    }

    /**
     * With a 16-digit saved number, makes the field uneditable and shows the 12-character mask
     * plus the last four digits, so a number ending 1234 shows the mask then 1234; otherwise
     * empties the field and makes it NUMERIC (2) for typing.
     */
    private void fillMaskedField(TextField textfield) {
        if(cardNumber.length() == 16) {
            int i = textfield.getConstraints();
            if(i != TextField.UNEDITABLE) {
                textfield.setConstraints(TextField.UNEDITABLE);
            }
            textfield.setString((new StringBuffer()).append(cardMask).append(cardNumber.substring(12, 16)).toString());
        } else {
            textfield.setString("");
            int j = textfield.getConstraints();
            if(j != 2) {
                textfield.setConstraints(2);
            }
        }
    }

    /**
     * Builds the same masked or empty numeric card field at creation; readCardNumber later tells
     * the two apart by the UNEDITABLE flag.
     */
    private TextField createMaskedField(String s) {
        TextField textfield;
        if(cardNumber.length() == 16)
            textfield = new TextField(s, (new StringBuffer()).append(cardMask).append(cardNumber.substring(12, 16)).toString(), 16, TextField.UNEDITABLE);
        else
            textfield = new TextField(s, "", 16, 2);
        return textfield;
    }

    /**
     * UNEDITABLE is a modifier flag, so it is tested with a bit mask; only an editable field's
     * text replaces cardNumber.
     */
    private static String readCardNumber(TextField textfield) {
        int i = textfield.getConstraints();
        if((i & TextField.UNEDITABLE) == 0) {
            cardNumber = textfield.getString();
        }
        return cardNumber;
    }

    /**
     * Shows the form and focuses its first field, or the second field when the first is a masked
     * card number.
     */
    private void openForm(Form form, TextField textfield, TextField textfield1) {
        Display.getDisplay(midlet).setCurrent(form);
        int i = textfield.getConstraints();
        if((i & TextField.UNEDITABLE) != 0)
            Display.getDisplay(midlet).setCurrentItem(textfield1);
        else
            Display.getDisplay(midlet).setCurrentItem(textfield);
    }

    /**
     * Formats hundredths as units with two decimals: '1250' gives 12.50 and '5' gives 0.05, while
     * an empty string gives 0.00. Non-numeric text makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    private static String formatAmount(String s) {
        if(s.length() > 0) {
            int i = Integer.parseInt(s);
            int j = i % 100;
            s = (new StringBuffer()).append(i / 100).append(".").append(j >= 10 ? (new StringBuffer()).append("").append(j).toString() : (new StringBuffer()).append("0").append(j).toString()).toString();
        } else {
            s = "0.00";
        }
        return s;
    }

    /**
     * Maps result codes, as decimal strings, to the text handleResponse shows; the table is
     * created with capacity 58.
     */
    private static void loadErrorMessages() {
        errorMessages = new KeyValueTable(58);
        errorMessages.put("100", "Transaction Successful");
        errorMessages.put("200", "Invalid user account");
        errorMessages.put("210", "MOLePoints user account status is not active");
        errorMessages.put("220", "MobileZone profile not enable");
        errorMessages.put("230", "MobileZone profile status is not active");
        errorMessages.put("250", "Manage Profile - Invalid current password");
        errorMessages.put("260", "Username is not available for registration");
        errorMessages.put("300", "Insufficent MOLePoints. Please TopUp.");
        errorMessages.put("400", "MOL Freedom MasterCard holder does not exist");
        errorMessages.put("401", "Receipient does not have a MOL Freedom MasterCard");
        errorMessages.put("402", "Invalid MOL Freedom MasterCard user account (Transfer From)");
        errorMessages.put("403", "Invalid MOL Freedom MasterCard user account (Transfer To)");
        errorMessages.put("404", "MOL Freedom MasterCard Expired (Transfer From)");
        errorMessages.put("405", "MOL Freedom MasterCard transfer internal failed (Transfer From)");
        errorMessages.put("406", "MOL Freedom MasterCard transfer internal failed unknown (Transfer From)");
        errorMessages.put("407", "MOL Freedom MasterCard transfer transaction failed (Transfer From)");
        errorMessages.put("408", "MOL Freedom MasterCard Expired (Transfer To)");
        errorMessages.put("409", "MOL Freedom MasterCard exceeded 2 transactions per day (Transfer To)");
        errorMessages.put("410", "Invalid TopUp PIN (Transfer To)");
        errorMessages.put("411", "MOL Freedom MasterCard transfer internal failed (Transfer To)");
        errorMessages.put("412", "MOL Freedom MasterCard transfer internal failed unknown (Transfer To)");
        errorMessages.put("413", "MOL Freedom MasterCard transfer transaction failed (Transfer To)");
        errorMessages.put("415", "Send acknowledgement to receiver through SMS gateway failed");
        errorMessages.put("416", "Send notification to sender through SMS gateway failed");
        errorMessages.put("418", "Send notification to receiver through SMS gateway failed");
        errorMessages.put("420", "Same Mobile No. for MOL Freedom MasterCard Transfer is not allowed");
        errorMessages.put("425", "Same MOL Freedom MasterCard No for MOL Freedom MasterCard Transfer is not allowed");
        errorMessages.put("450", "MOLePoints exceeded limit");
        errorMessages.put("451", "Invalid User ID");
        errorMessages.put("460", "Invalid current balance");
        errorMessages.put("465", "Invalid new balance");
        errorMessages.put("470", "MOLePoints TopUp failed");
        errorMessages.put("480", "MOLePoints TopUp failed unknown");
        errorMessages.put("500", "Product Out Of Stock");
        errorMessages.put("501", "Invalid Product Amount");
        errorMessages.put("502", "Purchase Process Failed");
        errorMessages.put("551", "DIGI Auto Reload Status - BUSY");
        errorMessages.put("552", "DIGI Auto Reload Status - PENDING");
        errorMessages.put("553", "DIGI Auto Reload Status - INVALID");
        errorMessages.put("554", "DIGI Auto Reload Status - PENDING SUCCESS");
        errorMessages.put("600", "Unable to determine the amount of PIN");
        errorMessages.put("601", "Total points exceeded MOLePoints account credit limit");
        errorMessages.put("602", "Invalid Serial No or PIN");
        errorMessages.put("603", "MOLePoints PIN Topup failed");
        errorMessages.put("650", "Invalid MOL Freedom MasterCard Number");
        errorMessages.put("651", "Invalid MOL Freedom MasterCard Digits");
        errorMessages.put("655", "Invalid MOL Freedom MasterCard number");
        errorMessages.put("660", "MOL Freedom MasterCard not activated");
        errorMessages.put("661", "Invalid TopUp PIN");
        errorMessages.put("662", "PIN TopUp failed");
        errorMessages.put("663", "PIN TopUp failed unknown");
        errorMessages.put("664", "MOL Freedom MasterCard exceeded 2 transactions per day");
        errorMessages.put("666", "MOL Freedom MasterCard TopUp transaction failed");
        errorMessages.put("800", "Incorrect MD5 checksum");
        errorMessages.put("900", "System error");
        errorMessages.put("910", "Transaction is not successful");
    }

    /**
     * Reads the phone book read-only (list type 1 is PIM.CONTACT_LIST, mode 1 READ_ONLY). Each
     * contact's NAME (106) parts are joined with spaces, last element first, and its first TEL
     * (115) number is required, so a contact without one is skipped. Each kept contact adds a
     * 'name(number)' row and a contactBook entry. The picker's commands and hasContacts are set
     * only when at least one row was added; any exception stops loading before that point, and the
     * list is closed in every case.
     */
    private void loadContacts() {
        ContactList contactlist = null;
        try {
            String s = "(";
            String s1 = ")";
            int i = 1;
            int j = 0;
            contactlist = (ContactList)PIM.getInstance().openPIMList(1, 1);
            Enumeration enumeration = contactlist.items();
            contactsList = new List("Contacts", i);
            int k = 0;
            contactBook = new KeyValueTable();
            while(enumeration.hasMoreElements()) {
                Contact contact = (Contact)enumeration.nextElement();
                String as[] = contact.getStringArray(106, j);
                StringBuffer stringbuffer = new StringBuffer();
                for(int l = as.length; --l >= 0;) {
                    if(as[l] == null)
                        continue;
                    stringbuffer.append((new StringBuffer()).append(as[l]).append(" ").toString());
                }

                String s2 = stringbuffer.toString().trim();
                String s3;
                try {
                    s3 = contact.getString(115, j);
                } catch(IndexOutOfBoundsException indexoutofboundsexception) {
                    continue;
                }
                contactBook.put(s2, s3);
                contactsList.append((new StringBuffer()).append(s2).append(s).append(s3).append(s1).toString(), null);
                k++;
            }
            if(k > 0) {
                hasContacts = true;
                contactsList.addCommand(new Command("Add", 4, i));
                contactsList.addCommand(new Command("Cancel", 3, i));
                contactsList.setCommandListener(this);
            }
        }
        catch(Exception exception) {
            System.out.println(exception.toString());
            return;
        }
        finally {
            if(contactlist != null) try { contactlist.close(); } catch(Exception exception) { }
        }
    }

    static  {
        username = "";
        password = "";
        mobileNo = "";
        cardNumber = "";
        email = "";
    }
}
