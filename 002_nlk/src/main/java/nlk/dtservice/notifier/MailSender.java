/*
 * Sends discussion-thread mail over SMTP through one JavaMail session, built once in the
 * constructor from the server settings and reused by each sendMail call.
 */
package nlk.dtservice.notifier;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import nlk.resio.PrivServer;

/**
 * Sends the notification mails of the discussion threads through the SMTP server named by the
 * server settings "server.smtp.host" (default 127.0.0.1) and "server.smtp.port" (default 5025).
 */
public class MailSender {

  public MailSender(PrivServer privServer) {
    String host = privServer.getSetting("server.smtp.host");
    String port = privServer.getSetting("server.smtp.port");
    Properties props = new Properties();
    // Only a null setting falls back to the default; any other value is passed to JavaMail as
    // given.
    props.put("mail.smtp.host", host == null ? "127.0.0.1" : host);
    props.put("mail.smtp.port", port == null ? "5025" : port);
    props.put("mail.from", "dtservice@host.example");
    _session = Session.getInstance(props);
  }

  public void sendMail(String subject, String body, String[] to) throws Exception {
    MimeMessage msg = new MimeMessage(_session);
    // With no argument, setFrom takes the sender from the session's mail.from property set in the
    // constructor.
    msg.setFrom();
    for (int i = 0; i < to.length; i++) {
      // A malformed address throws AddressException here, so no mail is sent to any recipient.
      msg.addRecipient(Message.RecipientType.TO, new InternetAddress(to[i]));
    }
    msg.setSubject(subject);
    msg.setText(body);
    Transport.send(msg);
  }

  protected Session _session;
}
