package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class InputHandler
implements CommandListener
{
    public final TextElement element;
    public int mode;
    public int tag;
    public TextBox inputBox;

    public InputHandler(TextElement element)
    {
        this.element = element;
        this.mode = 0;
        int type;
        if((type = element.getType()) == 3)
        {
            this.mode = 1;
            this.tag = element.getMaxSize();
        }
        else if(type == 5 || type == 8)
        {
            this.mode = 2;
            this.tag = element.getMaxSize();
        }
        else if(type == 2)
            this.tag = element.getMaxSize();
        else if(type == 6)
        {
            this.tag = element.getMaxSize();
            this.mode = 65536;
        }
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        if(cmd.getPriority() == 1)
        {
            String value = this.inputBox.getString();
            try
            {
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
