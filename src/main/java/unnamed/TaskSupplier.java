/*
 * Selector-dispatched supplier: each instance keeps the case number passed as the last constructor
 * argument, and get calls one operation on the bound receiver, cast to the type that case expects.
 * Most cases return a boolean check, a snapshot or Unit.INSTANCE. Case 21 performs a bounded HTTPS
 * fetch of a JSON document, using the receiver's scheduled executor and its body reader. Any
 * throwable, checked or not, leaves get unchanged through sneakyThrow.
 */
package unnamed;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public final class TaskSupplier extends FunctionReference implements Task, Supplier {
    /**
     * The case chosen by get, kept apart from the selector handed to the superclass.
     */
    public final int selector;

    public TaskSupplier(int selector, Object target, Class owner, String name, String desc, int selector2) {
        super(selector, target, owner, name, desc);
        this.selector = selector2;
    }

    @Override
    public final Object get() {
        try {
            Object requirement;
            // A receiver of the wrong type for the selector fails with ClassCastException, which
            // passes out through sneakyThrow.
            int i = this.selector;
            String str;
            // Cases with no value return Unit.INSTANCE. Case 15 returns null when it is not
            // ready.
            switch (i) {
                case 0:
                    requirement = ((SocialTableManager) this.receiver).isCurrent();
                    break;
                case 1:
                    requirement = ((SocialTableManager) this.receiver).isCurrent();
                    break;
                case 2:
                    requirement = ((SocialTableManager) this.receiver).isCurrent();
                    break;
                case 3:
                    requirement = ((SocialTableManager) this.receiver).isCurrent();
                    break;
                case 4:
                    requirement = ((SocialTableManager) this.receiver).isCurrent();
                    break;
                case 5:
                    requirement = ((SocialTableManager) this.receiver).isCurrent();
                    break;
                case 6:
                    ((SocialTableManager) this.receiver).requireCurrent();
                    requirement = Unit.INSTANCE;
                    break;
                case 7:
                    requirement = ((SecureVault) this.receiver).operationCount.get();
                    break;
                case 8:
                    SecureVault vault = (SecureVault) this.receiver;
                    AccountRosterSnapshot snapshot;
                    // Case 8 holds the vault's monitor while runLocked builds the roster snapshot,
                    // so other code synchronizing on the vault waits for it.
                    synchronized (vault) {
                        snapshot = (AccountRosterSnapshot) vault.runLocked(new AccountCallable(vault, 12));
                    }
                    requirement = snapshot;
                    break;
                case 9:
                    requirement = ((SecureVault) this.receiver).getAll();
                    break;
                case 10:
                    ((SocialTableManager) this.receiver).requireCurrent();
                    requirement = Unit.INSTANCE;
                    break;
                case 11:
                    requirement = ((SocialTableManager) this.receiver).isCurrent();
                    break;
                case 12:
                    requirement = ((ConditionHost) this.receiver).evaluate();
                    break;
                case 13:
                    requirement = ((SecureBuffer) this.receiver).copyData();
                    break;
                case 14:
                    requirement = ((SecureBuffer) this.receiver).isUsable();
                    break;
                case 15:
                    NotificationController controller = (NotificationController) this.receiver;
                    // Case 15 peeks only when the choices are ready and the disabled flag is set.
                    if (controller.choices.isReady() && controller.disabled.get()) {
                        requirement = controller.syncCoordinator.peek();
                        break;
                    }
                    requirement = null;
                    break;
                case 16:
                    requirement = ((NotificationController) this.receiver).syncCoordinator.fetch();
                    break;
                case 17:
                    ((NotificationPoller) this.receiver).checkCancelled();
                    requirement = Unit.INSTANCE;
                    break;
                case 18:
                    ((NotificationPoller) this.receiver).poll();
                    requirement = Unit.INSTANCE;
                    break;
                case 19:
                    ((NotificationPoller) this.receiver).checkCancelled();
                    requirement = Unit.INSTANCE;
                    break;
                case 20:
                    ((NotificationPoller) this.receiver).poll();
                    requirement = Unit.INSTANCE;
                    break;
                case 21:
                    InfoFetcher fetcher = (InfoFetcher) this.receiver;
                    // A null receiver fails here with a NullPointerException from throw null.
                    if (fetcher == null) {
                        throw null;
                    }
                    // The fetch is refused with an illegal-state error whenever a default
                    // CookieHandler is installed.
                    if (CookieHandler.getDefault() != null) {
                        ThrowHelpers.throwIllegalState("Check failed.");
                        requirement = null;
                        break;
                    } else {
                        // Fetches the info document; only a small, identity-encoded JSON body within the deadline is accepted.
                        URLConnection openConnection = new URL("https://www.app.example/content/info-v1.json").openConnection();
                        openConnection.getClass();
                        HttpsURLConnection connection = (HttpsURLConnection) openConnection;
                        // Redirects are not followed, and the final URL is compared with the
                        // requested one after the response, so a reply from any other location is
                        // rejected.
                        connection.setInstanceFollowRedirects(false);
                        // Connect and read each time out after 2 s, while the whole fetch is held
                        // to the 6 s deadline computed below.
                        connection.setConnectTimeout(2000);
                        connection.setReadTimeout(2000);
                        connection.setUseCaches(false);
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        connection.setRequestProperty("User-Agent", "Example-Info/1");
                        long deadlineNs = System.nanoTime() + TimeUnit.SECONDS.toNanos(6L);
                        // An action on the connection is scheduled for the same 6 s mark; every
                        // exit path below cancels it with cancel(false) and disconnects.
                        Future future = ((ScheduledExecutorService) fetcher.executorSupplier.get()).schedule(new ActionRunnable(13, connection), 6L, TimeUnit.SECONDS);
                        InputStream inputStream;
                        try {
                            // Only status 200 is accepted; any other code is rejected before the
                            // body is touched.
                            int responseCode = connection.getResponseCode();
                            if (!(responseCode == 200)) {
                                throw new IllegalStateException("Check failed.".toString());
                            } else if (!Objects2.areEqual(connection.getURL().toString(), "https://www.app.example/content/info-v1.json")) {
                                throw new IllegalStateException("Check failed.".toString());
                            } else {
                                String contentType = connection.getContentType();
                                if (contentType != null) {
                                    // The media type is the part before any ';', trimmed and
                                    // lower-cased in the root locale, so "Application/JSON;
                                    // charset=utf-8" becomes "application/json".
                                    CharSequence trimmed = StringUtils.trim(StringUtils.substringBefore(contentType, ';'));
                                    str = trimmed.toString();
                                    if (str != null) {
                                        str = str.toLowerCase(Locale.ROOT);
                                        str.getClass();
                                    }
                                } else {
                                    str = null;
                                }
                                if (!Objects2.areEqual(str, "application/json")) {
                                    throw new IllegalStateException("Check failed.".toString());
                                } else if (connection.getContentEncoding() == null || StringUtils.isBlank(connection.getContentEncoding()) || ((connection.getContentEncoding() != null) && connection.getContentEncoding().equalsIgnoreCase("identity"))) {
                                    // A declared length over 131072 bytes (128 KiB) is refused
                                    // before reading; -1, meaning the length is unknown, passes
                                    // this check.
                                    if (connection.getContentLengthLong() > 131072) {
                                        throw new IllegalStateException("Check failed.".toString());
                                    }
                                    inputStream = connection.getInputStream();
                                } else {
                                    throw new IllegalStateException("Check failed.".toString());
                                }
                            }
                        } catch (Throwable th) {
                            // Any failure before the body stream is open cancels the scheduled
                            // action and drops the connection before rethrowing.
                            future.cancel(false);
                            connection.disconnect();
                            throw th;
                        }
                        try {
                            InputStream stream = inputStream;
                            stream.getClass();
                            // readBody is given the same deadline that was computed before
                            // connecting.
                            requirement = InfoFetcher.readBody(stream, deadlineNs);
                        } catch (Throwable th2) {
                            try {
                                // On a read failure the stream is closed with the first error
                                // kept, then the scheduled action and the connection are released.
                                Objects2.closeFinally(inputStream, th2);
                                throw th2;
                            } catch (Throwable th3) {
                                future.cancel(false);
                                connection.disconnect();
                                throw th3;
                            }
                        }
                        try {
                            inputStream.close();
                            // A body finished at or after the deadline is rejected even though it
                            // was read completely.
                            if (System.nanoTime() >= deadlineNs) {
                                throw new IllegalStateException("Check failed.".toString());
                            }
                        } catch (Throwable th4) {
                            future.cancel(false);
                            connection.disconnect();
                            throw th4;
                        }
                        // The success path releases the scheduled action and the connection too,
                        // so each outcome of case 21 ends with both released.
                        future.cancel(false);
                        connection.disconnect();
                    }
                    break;
                case 22:
                    requirement = ((LegacyRelayConnection) this.receiver).isOpen();
                    break;
                case 23:
                    requirement = ((LegacyRelayConnection) this.receiver).isOpen();
                    break;
                case 24:
                    IndexHost indexHost = (IndexHost) this.receiver;
                    ValuePair binding = indexHost.cachedBinding;
                    // Case 24 caches the index binding on the host: the first call runs the
                    // INDEX_BINDING task, and later calls return the stored pair.
                    if (binding == null) {
                        binding = (ValuePair) indexHost.execute(TableEvent.INDEX_BINDING, new IndexHostTask(indexHost, 3));
                        indexHost.cachedBinding = binding;
                    }
                    requirement = binding;
                    break;
                case 25:
                    requirement = ((AccountRecoveryReader) this.receiver).isOpen();
                    break;
                case 26:
                    requirement = ((IndexHost) this.receiver).getBinding();
                    break;
                case 27:
                    requirement = ((AccountRecoveryReader) this.receiver).isOpen();
                    break;
                case 28:
                    requirement = ((CloseableWrapper) this.receiver).reader.isOpen();
                    break;
                case 30:
                    requirement = ((Session3) this.receiver).isActive();
                    break;
                // Any selector without its own case treats the receiver as a SecureSession2.
                default:
                    requirement = ((SecureSession2) this.receiver).isUsable();
                    break;
            }
            return requirement;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only tells the compiler that get ends here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions of the fetch without declaring them.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased at run time, so the original throwable leaves unchanged without
        // a checked declaration.
        throw (E) thrown;
    }
}
