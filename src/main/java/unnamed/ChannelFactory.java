/*
 * Component factory whose single method turns a Channel into a Subscription.
 */
package unnamed;

public interface ChannelFactory extends ComponentFactory {
    Subscription createChannel(Channel channel);
}
