/*
 * Defines a two-argument callback whose behaviour is chosen by kind. With kind 0, it settles the
 * owner's completion future: exceptionally when p2 holds a throwable, otherwise normally with
 * Unit.INSTANCE. With any other kind, it closes the owner only when p2 is non-null. Both paths
 * return Unit.INSTANCE.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

final public class FutureCompletion2 implements BinaryOperation{
    public final int kind;
    public final Disposable owner;

    public FutureCompletion2(Disposable owner, int kind){
        this.kind = kind; this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1, Object p2){
        Disposable d;
        CompletableFuture completableFuture;
        // Only 0 has its own branch; every other value, negative ones included, falls to default.
        switch(this.kind){
            case 0:{
                Void result = (Void)p1;
                Throwable t = (Throwable)p2;
                completableFuture = this.owner.completion;
                // The result in p1 is never read; a non-null throwable alone decides how the
                // future completes.
                if(t != null){
                    completableFuture.completeExceptionally(t);
                }
                else{
                    completableFuture.complete(Unit.INSTANCE);
                }
                return Unit.INSTANCE;
            }
            default:{
                d = (Disposable)p1;
                if((Throwable)p2 != null){
                    this.owner.close();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
