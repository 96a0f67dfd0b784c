/*
 * Channel configuration over a java.net.Socket: getOption and setOption match the option against
 * Message constants by identity, read or write the matching socket setting, and hand anything else
 * to the superclass. Every SocketException is wrapped in ProtocolException2. Half-closure is the
 * one option kept in a field rather than on the socket.
 */
package unnamed;

import java.net.Socket;
import java.net.SocketException;

public abstract class SocketChannelConfig extends Channel2 {
    /**
     * Volatile so a value set by setOption on one thread is seen by readers on another; it starts
     * false.
     */
    private volatile boolean allowHalfClosure;
    public final Socket socket;

    public SocketChannelConfig(Callback5 channel, Socket javaSocket) {
        super(channel);
        Utils.requireNonNull(javaSocket, "javaSocket");
        this.socket = javaSocket;

        // Enable TCP_NODELAY by default if possible.
        if (ByteArrayConstants.tcpNoDelayByDefault) {
            try {
                try {
                    javaSocket.setTcpNoDelay(true);
                } catch (SocketException e) {
                    throw new ProtocolException2(e);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public Object getOption(Message option) {
        // Compared with ==, so only these exact Message instances match.
        if (option == Message.RECEIVE_BUFFER_SIZE) {
            try {
                // The int result is autoboxed into an Integer; boolean settings below come back as
                // Boolean.
                return socket.getReceiveBufferSize();
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.SEND_BUFFER_SIZE) {
            try {
                return socket.getSendBufferSize();
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.TCP_NODELAY) {
            try {
                return socket.getTcpNoDelay();
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.KEEP_ALIVE) {
            try {
                return socket.getKeepAlive();
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.REUSE_ADDRESS) {
            try {
                return socket.getReuseAddress();
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.SO_LINGER) {
            try {
                // Returns -1 when lingering is off, matching setOption, which turns it off for any
                // negative value.
                return socket.getSoLinger();
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.TRAFFIC_CLASS) {
            try {
                return socket.getTrafficClass();
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.ALLOW_HALF_CLOSURE) {
            // Read from the field, not the socket.
            return isAllowHalfClosure();
        }

        // Unrecognised options fall through to the superclass.
        return super.getOption(option);
    }

    @Override
    public boolean setOption(Message option, Object value) {
        // Nulls are rejected before dispatch; a value of the wrong boxed type, such as an Integer
        // for TCP_NODELAY, fails the cast with ClassCastException.
        Utils.requireNonNull(option, "option");
        Utils.requireNonNull(value, "value");

        if (option == Message.RECEIVE_BUFFER_SIZE) {
            int v = (Integer) value;
            try {
                socket.setReceiveBufferSize(v);
                return true;
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.SEND_BUFFER_SIZE) {
            int v = (Integer) value;
            // This branch casts this to SocketChannelImpl, so only that subclass can set the send
            // buffer size here.
            SocketChannelImpl channel = (SocketChannelImpl) this;
            try {
                channel.socket.setSendBufferSize(v);
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
            // Runs after the new size is applied so the recalculation sees it; if the set fails
            // the exception leaves first and no recalculation happens.
            channel.calculateMaxBytesPerGatheringWrite();
            return true;
        }

        if (option == Message.TCP_NODELAY) {
            boolean v = (Boolean) value;
            try {
                socket.setTcpNoDelay(v);
                return true;
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.KEEP_ALIVE) {
            boolean v = (Boolean) value;
            try {
                socket.setKeepAlive(v);
                return true;
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.REUSE_ADDRESS) {
            boolean v = (Boolean) value;
            try {
                socket.setReuseAddress(v);
                return true;
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.SO_LINGER) {
            int v = (Integer) value;
            Socket socket = this.socket;
            try {
                // Negative values disable lingering; zero or more enable it with that timeout, so
                // 5 becomes setSoLinger(true, 5) and -1 becomes setSoLinger(false, 0).
                if (v < 0) {
                    socket.setSoLinger(false, 0);
                } else {
                    socket.setSoLinger(true, v);
                }
                return true;
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.TRAFFIC_CLASS) {
            int v = (Integer) value;
            try {
                socket.setTrafficClass(v);
                return true;
            } catch (SocketException e) {
                throw new ProtocolException2(e);
            }
        }

        if (option == Message.ALLOW_HALF_CLOSURE) {
            // Changes only this field; the socket itself is untouched.
            this.allowHalfClosure = (Boolean) value;
            return true;
        }

        // Options not handled above are left to the superclass, whose return value is passed back.
        return super.setOption(option, value);
    }

    public final boolean isAllowHalfClosure() {
        return this.allowHalfClosure;
    }
}
