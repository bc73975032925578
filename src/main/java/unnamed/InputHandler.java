/*
 * Edits one TextElement through a platform TextBox. The constructor derives input constraints and
 * a size limit from the element's type code. commandAction writes the typed text back for a
 * priority-1 command, re-lays out the current form and returns to the main canvas. inputBox must
 * be assigned before a command arrives.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InputHandler
implements CommandListener
{
    public final TextElement element;
    public int constraints;
    public int maxSize;
    public TextBox inputBox;

    public InputHandler(TextElement element)
    {
        this.element = element;
        // Defaults to free text with maxSize 0 for types not listed below.
        this.constraints = TextField.ANY;
        int type;
        // Type 3 gets email input, 5 and 8 numeric, 6 password, and 2 free text, each with the
        // element's size limit.
        if((type = element.getType()) == 3)
        {
            this.constraints = TextField.EMAILADDR;
            this.maxSize = element.getMaxSize();
        }
        else if(type == 5 || type == 8)
        {
            this.constraints = TextField.NUMERIC;
            this.maxSize = element.getMaxSize();
        }
        else if(type == 2)
            this.maxSize = element.getMaxSize();
        else if(type == 6)
        {
            this.maxSize = element.getMaxSize();
            this.constraints = TextField.PASSWORD;
        }
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        // Priority 1 acts as confirm; any other command drops the typed text and only returns to
        // the canvas.
        if(cmd.getPriority() == 1)
        {
            String value = this.inputBox.getString();
            try
            {
                // Type 8 stores an interned Integer. Text that does not parse, such as an empty
                // box, throws and is ignored, so the old value stays.
                this.element.setValue(this.element.getType() == 8 ? MailClient.internInteger(Integer.parseInt(value)) : value);
            }
            catch(NumberFormatException e)
            {
            }
        }
        Form2 form;
        if((form = MailClient.getCurrentForm()) != null)
            form.setSize(form.width, form.height);
        MailClient.setCurrentScreen(MailClient.canvas);
    }
}
