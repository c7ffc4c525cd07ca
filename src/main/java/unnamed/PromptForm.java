package unnamed;

import j2me.chatblazer.client.MEClientMIDlet;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class PromptForm extends BaseScreen {

	/**
	 * The form containing the prompt
	 */
	private Form form;
	private String title;
	// The label for the input field
	private String fieldLabel;
	// The user's input
	private String result;
	private TextField inputField;

	/**
	 * Constructor.
	 * 
	 * @param midlet
	 *            The MIDlet reference.
	 * @param title
	 *            The prompt title.
	 * @param fieldLabel
	 *            The input field label.
	 */
	private PromptForm(MEClientMIDlet midlet, String title, String fieldLabel) {
		super(midlet);
		this.title = title;
		this.fieldLabel = fieldLabel;
	}

	public final Displayable createDisplayable() {
		form = new Form(title);
		inputField = new TextField(fieldLabel, "",
				16, TextField.PASSWORD);
		inputField.setLayout(Item.LAYOUT_VCENTER);
		form.append(inputField);
		form.addCommand(new Command(bundle.getString(2021), Command.OK, 0));
		form.addCommand(new Command(bundle.getString(2034),
				Command.CANCEL, 1));
		form.setCommandListener(this);
		return form;
	}

	/**
	 * Prompt the user
	 * 
	 * @param midlet
	 *            The MIDlet reference
	 * @param title
	 *            The prompt title
	 * @param fieldLabel
	 *            The text field label
	 * @return The user input or null if no input was specified
	 */
	public static String prompt(MEClientMIDlet midlet, String title,
			String fieldLabel) {
		// Create the prompt form
		PromptForm form = new PromptForm(midlet, title, fieldLabel);

		// Display the prompt form
		midlet.display(form.createDisplayable());

		// Wait for the form to be dismissed
		synchronized (form) {
			try {
				form.wait();
			} catch (InterruptedException e) {
			}
		}

		return form.result;
	}

	public final void commandAction(final Command c, Displayable displayable) {
		// Check if OK command was selected
		boolean exit;
		String userInput = inputField.getString();
		if (c.getCommandType() == Command.OK) {
			// Input field cannot be empty
			if (userInput.equals("")) {
				// Display error message
				UiUtil.showAlert(bundle.getString(4001), bundle.getString(4034),
						AlertType.ERROR, displayable);
				exit = false;
			} else {
				// Store user input
				result = userInput;
				exit = true;
			}
		} else if (c.getCommandType() == Command.CANCEL) {
			exit = true;
			result = null;
		} else {
			exit = true;
		}

		// Notify form
		if (exit) {
			synchronized (this) {
				notifyAll();
			}
		}
	}
}
