/*
 * Sends one plain-text message, built from a CoreMailMsg's sender, recipient, subject and body,
 * over SMTP. It tries a list of hosts in order and stops at the first that accepts the message.
 * Every sendMsg overload funnels into the three-argument form. The only state is the debug flag,
 * which is handed to each mail Session, so the JavaMail protocol trace can be switched on with the
 * constructor or setDebug before sending.
 */
package core.util;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mailer: a class that knows how to send emails but knows little else. It
 * tries each mail host in turn until one accepts the message.
 */

public class Mailer {

  public Mailer() {
  }

  public Mailer(boolean bDebugFlag) {
    _debug = bDebugFlag;
  }

  public void sendMsg(CoreMailMsg cmm) {
    sendMsg((String[]) null, cmm, (String[]) null);
  }

  public void sendMsg(CoreMailMsg cmm, String smtp_servers[]) {
    sendMsg((String[]) null, cmm, smtp_servers);
  }

  public void sendMsg(String mailhosts[], CoreMailMsg cmm) {
    sendMsg(mailhosts, cmm, (String[]) null);
  }

  /**
   * The host list is the first default, then each entry of smtp_servers, then the second default.
   * For example, two servers give four hosts: first default, server 0, server 1, second default.
   * With smtp_servers null the list is just the two defaults.
   */
  public void sendMsg(String mailhosts[], CoreMailMsg cmm, String smtp_servers[]) {
    String default_mailhosts[] = {
        "localhost",
        "smtp.example"};

    int nDefaultMailHosts = default_mailhosts.length;
    int nNumMailHosts = (smtp_servers == null) ? 0 : smtp_servers.length;

    String allMailHosts[] = new String[nDefaultMailHosts + nNumMailHosts];

    allMailHosts[0] = default_mailhosts[0];
    for (int i = 0; i < nNumMailHosts; i++) {
      allMailHosts[i + 1] = smtp_servers[i];
    }
    allMailHosts[allMailHosts.length - 1] = default_mailhosts[1];

    // A fresh Session and message are built for each host because the SMTP host is fixed in the
    // session properties.
    for (int i = 0; i < allMailHosts.length; i++) {

      Properties props = new Properties();
      props.put("mail.smtp.host", allMailHosts[i]);

      Session s = Session.getInstance(props, null);
      s.setDebug(_debug);

      String strFrom = cmm.getFrom();
      String strTo = cmm.getTo();
      String strSubject = cmm.getSubject();
      String strMsg = cmm.getMsgText();

      MimeMessage msg = new MimeMessage(s);
      try {
        msg.setFrom(new InternetAddress(strFrom));
        InternetAddress address[] = {new InternetAddress(strTo)};

        msg.setRecipients(Message.RecipientType.TO, address);
        msg.setSubject(strSubject);
        msg.setSentDate(new Date());

        msg.setText(strMsg);

        Transport.send(msg);

        // Success on any host ends the method, so later hosts are never contacted.
        return;

      } catch (MessagingException mex) {
        // Try the next mail host, if there is one.
        if (i < (allMailHosts.length - 1)) {
          continue;
        }

        // Only the failure on the last host is reported. For a SendFailedException the invalid,
        // valid-but-unsent and sent addresses are printed under separate headings, each only when
        // its array is non-null.
        mex.printStackTrace();
        Exception ex = null;
        if ((ex = mex) instanceof SendFailedException) {

          SendFailedException sfex = (SendFailedException) ex;

          Address invalid[] = sfex.getInvalidAddresses();
          if (invalid != null) {
            System.out.println("    ** Invalid Addresses");
            if (invalid != null) {
              for (int ii = 0; ii < invalid.length; ii++) {
                System.out.println("         " + invalid[ii]);
              }
            }
          }
          Address validUnsent[] = sfex.getValidUnsentAddresses();
          if (validUnsent != null) {
            System.out.println("    ** ValidUnsent Addresses");
            if (validUnsent != null) {
              for (int ii = 0; ii < validUnsent.length; ii++) {
                System.out.println("         " + validUnsent[ii]);
              }
            }

          }
          Address validSent[] = sfex.getValidSentAddresses();
          if (validSent != null) {
            System.out.println("    ** ValidSent Addresses");
            if (validSent != null) {
              for (int ii = 0; ii < validSent.length; ii++) {
                System.out.println("         " + validSent[ii]);
              }
            }

          }
        }

        System.out.println();
      }

      // Reached only after the last host has failed, so the loop ends here.
      break;
    }

  }

  /**
   * setDebug: Set the debug flag on or off. The default is off.
   */
  public void setDebug(boolean val) {
    _debug = val;
  }

  boolean _debug = false;

}
