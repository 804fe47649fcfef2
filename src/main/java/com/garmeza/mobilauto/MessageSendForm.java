/*
 * Builds the screen for writing a text message to the dispatcher or to another driver, and turns
 * the OK press into a Message written to the socket interface. Each kind is a singleton created on
 * first request. softButtonClicked tells the two apart by comparing this with the two static
 * instances, so a form built any other way sends with MS_Message_Null. The driver kind adds a
 * numeric field for the recipient's login, which is checked and put in front of the text before
 * sending.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.TextField;
import com.codename1.ui.layouts.BoxLayout;

public class MessageSendForm extends FormImplementation
{
  // Static fields
  protected static MessageSendForm instanceDispatcher = null;
  /**
   * Compared by identity in show and softButtonClicked to select the driver behaviour.
   */
  protected static MessageSendForm instanceDriver = null;

  // Instance fields
  
  protected Label labelDriverAirNumber = null;
  /**
   * Created only for the driver kind and null on the others.
   */
  protected TextField textFieldDriverAirNumber = null;
  
  protected Label labelText = null;
  protected TextArea textAreaText = null;
  
  public MessageSendForm()
  {
    this(-1);
  }
  
  /**
   * userType takes a Message.OperationID value that selects the title and whether the recipient
   * field is added. Any other value, such as -1 from the default constructor, gives the generic
   * title.
   */
  public MessageSendForm(int userType)
  {
    super();

    // Title
    switch (userType)
    {
      case Message.OperationID.MS_Message_ForDispatcher:
        this.setTitle(Application.getInstance().localization_getValue("COMMUNICATION_MESSAGE_FOR_DISPATCHER"));
        break;
      case Message.OperationID.MS_Message_ForDriver:
        this.setTitle(Application.getInstance().localization_getValue("COMMUNICATION_MESSAGE_FOR_DRIVER"));
        break;
      case -1:
      default:
        this.setTitle(Application.getInstance().localization_getValue("MESSAGE_FORM_TITLE"));
        break;
    }
    
    // Layout
    this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

    // SoftButtons (Commands)
    this.updateSoftButtonBegin();
    this.removeAllSoftButtons();
    // Soft button ids are 1 for OK and -1 for BACK, matching the cases in softButtonClicked. BACK
    // is added only when a button bar exists.
    this.addSoftButton(Application.getInstance().localization_getValue("OK"),
        1, FontImage.MATERIAL_DONE);
    if (InterfaceUtilities.hasButtonBar())
    {
      this.addSoftButton(Application.getInstance().localization_getValue("BACK"),
          -1, FontImage.MATERIAL_ARROW_BACK);
    }
    this.updateSoftButtonEnd();
    
    // Driver information
    if (userType == Message.OperationID.MS_Message_ForDriver)
    {
      labelDriverAirNumber = new Label();
      labelDriverAirNumber.setText(Application.getInstance().localization_getValue("LOGIN_FORM_LOGIN"));
      labelDriverAirNumber.setFocusable(false);
      this.addComponent(labelDriverAirNumber);
      textFieldDriverAirNumber = new TextField();
      textFieldDriverAirNumber.setSingleLineTextArea(true);
      textFieldDriverAirNumber.setLabelForComponent(labelDriverAirNumber);
      textFieldDriverAirNumber.setConstraint(TextField.NUMERIC);
      textFieldDriverAirNumber.setInputMode("123");
      textFieldDriverAirNumber.setUseSoftkeys(false);
      this.addComponent(textFieldDriverAirNumber);      
    }
    
    // Text
    {
      // Label
      labelText = new Label();
      labelText.setText(Application.getInstance().localization_getValue("MESSAGE_SEND_FORM_TEXT"));
      labelText.setFocusable(false);
      this.addComponent(labelText);
      
      // Field
      textAreaText = new TextField();
      textAreaText.setSingleLineTextArea(false);
      textAreaText.setGrowByContent(true);
      textAreaText.setLabelForComponent(labelText);
      textAreaText.setConstraint(TextArea.ANY);
      this.addComponent(textAreaText);
    }
  }
  
  @Override
  public void show()
  {
    // Each showing starts from an empty message. The driver form also clears the recipient and
    // puts focus on it; the second branch runs only for a driver form that lacks that field.
    this.scrollToBegin();
    
    if ((this == instanceDriver) && (textFieldDriverAirNumber != null))
    {
      textFieldDriverAirNumber.setText("");
      setFocused(textFieldDriverAirNumber);
    }
    else if (this == instanceDriver)
    {
      setFocused(textAreaText);
    }
    textAreaText.setText("");

    super.show();
  }
  
  public static MessageSendForm getInstanceDispatcher()
  {
    if (instanceDispatcher == null)
    {
      instanceDispatcher = new MessageSendForm(Message.OperationID.MS_Message_ForDispatcher);
    }
    return instanceDispatcher;
  }
  
  public static MessageSendForm getInstanceDriver()
  {
    if (instanceDriver == null)
    {
      instanceDriver = new MessageSendForm(Message.OperationID.MS_Message_ForDriver);
    }
    return instanceDriver;
  }
  
  @Override
  protected void softButtonClicked(int id)
  {
    super.softButtonClicked(id);
    switch (id)
    {
      case -1:
      {
        showFormBack();
        break;
      }
      case 1:
      {
        String text = textAreaText.getText();
        // An empty message brings up an error dialog and the form stays open.
        if (Utilities.isStringEmpty(text, false))
        {
          Application.getInstance().errorDialog_show(
              Application.getInstance().localization_getValue("ERROR"), 
              Application.getInstance().localization_getValue("MESSAGE_SEND_FORM_ERROR_EMPTY_TEXT"), null);
          return;
        }
        
        int operationId = Message.OperationID.MS_Message_Null;
        if (this == instanceDispatcher)
        {
          operationId = Message.OperationID.MS_Message_ForDispatcher;
        }
        else if (this == instanceDriver)
        {
          operationId = Message.OperationID.MS_Message_ForDriver;
          // Text that cannot be converted becomes 0, which the positive check then rejects.
          int airNumber = Utilities.stringToInteger(textFieldDriverAirNumber.getText(), 0);
          if (!Utilities.isIntegerPositive(airNumber))
          {
            Application.getInstance().errorDialog_show(
                Application.getInstance().localization_getValue("ERROR"), 
                Application.getInstance().localization_getValue("MESSAGE_SEND_FORM_ERROR_INCORRECT_LOGIN"), null);
            return;
          }
          
          // Sending to one's own login is refused. The check uses the number as formatted by
          // Integer.toString, not the raw field text.
          if (Comparator.compare(Integer.toString(airNumber), Preferences.getInstance().getLogin()) == Comparator.RESULT_EQUAL)
          {
            Application.getInstance().errorDialog_show(
                Application.getInstance().localization_getValue("ERROR"), 
                Application.getInstance().localization_getValue("MESSAGE_SEND_FORM_ERROR_SELF_SEND"), null);
            return;
          }
          // The recipient travels inside the text as "<login>;<text>", so 42 and "Hello" give
          // "42;Hello".
          text = Integer.toString(airNumber) + ";" + text;
        }
        
        Message message = Message.createMessage(operationId);
        message.setText(text);
        
        Application.getSocketInterface().write(message);
        // Reuses the BACK handling to leave the form once the write call returns.
        softButtonClicked(-1);
      }
    }
  }
}
