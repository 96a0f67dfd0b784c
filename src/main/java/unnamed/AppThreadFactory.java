/*
 * Turns an integer kind, fixed when the factory is built, into one fixed thread name, and creates
 * every thread through HashUtil.newDaemonThread with that name and true. The name depends only on
 * the kind, so every thread made by one factory instance carries the same name, with no counter or
 * suffix to tell them apart.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

import org.draranex.app.DraraNexApplication;

/** Factory producing threads named after their DraraNex role. */
public final class AppThreadFactory implements ThreadFactory {
  /**
   * Stays fixed for the factory's life. Kinds 0 to 28 each have their own name, and any other
   * value, negative ones included, falls to the default branch.
   */
  public final int threadKind;

  public AppThreadFactory(int threadKind) {
    this.threadKind = threadKind;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    String name;
    // Each case only picks a string. For example, kind 5 yields draranex-meeting, while kind 40 or
    // -1 yields the default name.
    switch (threadKind) {
      case 0: {
        int defaultFlags = DraraNexApplication.DEFAULT_FLAGS;
        name = "draranex-private-store";
        break;
      }
      case 1: {
        int defaultFlags = DraraNexApplication.DEFAULT_FLAGS;
        name = "draranex-preview";
        break;
      }
      case 2:
        name = "draranex-kit-autosave";
        break;
      case 3:
        name = "draranex-kit-document";
        break;
      case 4:
        name = "draranex-kit-cancel";
        break;
      case 5:
        name = "draranex-meeting";
        break;
      case 6:
        name = "draranex-meeting-poll";
        break;
      case 7:
        name = "draranex-notifications";
        break;
      case 8:
        name = "draranex-recovery-commands";
        break;
      case 9:
        name = "draranex-recovery-visible";
        break;
      // This name and the default start with "DraraNex", and kinds 27 and 28 have no prefix, so a
      // filter on the "draranex-" prefix misses all four.
      case 10:
        name = "DraraNex-social-tick";
        break;
      case 11:
        name = "draranex-note-status";
        break;
      case 12:
        name = "draranex-table-talk";
        break;
      case 13:
        name = "draranex-table-talk-read";
        break;
      case 14:
        name = "draranex-table-operations";
        break;
      case 15:
        name = "draranex-table-own-previews";
        break;
      case 16:
        name = "draranex-table-views";
        break;
      case 17:
        name = "draranex-table-catalogs";
        break;
      case 18:
        name = "draranex-table-previews";
        break;
      case 19:
        name = "draranex-table-control";
        break;
      case 20:
        name = "draranex-pages-cancel";
        break;
      case 21:
        name = "draranex-pages-watch";
        break;
      case 22:
        name = "draranex-info-deadline";
        break;
      case 23:
        name = "draranex-info";
        break;
      case 24:
        name = "draranex-network-watch";
        break;
      case 25:
        name = "draranex-media";
        break;
      case 26:
        name = "draranex-media-cancel";
        break;
      case 27:
        name = "recovery-provision-deadline";
        break;
      case 28:
        name = "recovery-relay-deadline";
        break;
      // Reached for every kind outside 0 to 28.
      default:
        name = "DraraNex-relay-deadlines";
        break;
    }
    // The runnable is passed on unchanged, so the name is the only thing that differs between
    // kinds.
    return HashUtil.newDaemonThread(runnable, name, true);
  }
}
