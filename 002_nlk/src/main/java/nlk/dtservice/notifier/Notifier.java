package nlk.dtservice.notifier;

/**
 * A discussion thread that mails its users.
 */
public interface Notifier {

  /** Mails the users whose notification is timeNotificationId (1 per message, 2 daily). */
  public void sendMessage(String subject, String body, MailSender mailSender,
                  int timeNotificationId) throws Exception;

  public boolean shouldSendDailyDigest();
}
