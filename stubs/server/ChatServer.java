// Stand-in for the live chat server that ClientConServer joins: Apache Vysper with multi-user chat.
package server;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0077_inbandreg.InBandRegistrationHandler;
import org.apache.vysper.xmpp.protocol.AbstractStanzaHandlerLookup;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainer;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainerImpl;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * XMPP on 127.0.0.1:5222 for the domain ClientConServer uses, rooms under conference.DOMAIN.
 * ClientConServer logs in anonymously without SASL (jabber:iq:auth), which Vysper refuses, so
 * AnonymousLogin answers it; TLS, which the client takes when offered, uses the stand-in's key (stubs/server/server.p12).
 */
final class ChatServer {

    static final String DOMAIN = "barrage.danmaku.example";
    static final int PORT = 5222;

    static void start() throws Exception {
        XMPPServer server = new XMPPServer(DOMAIN);
        server.setStorageProviderRegistry(new MemoryStorageProviderRegistry());
        server.setTLSCertificateInfo(new File(ApiServer.KEYSTORE), ApiServer.KEYSTORE_PASSWORD);
        server.addEndpoint(new LoopbackEndpoint());
        server.start();
        server.addModule(new MUCModule("conference"));
        DefaultServerRuntimeContext context = (DefaultServerRuntimeContext) server.getServerRuntimeContext();
        SSLContext tls = context.getSslContext();
        context.setTlsContextFactory(() -> tls12(tls));

        // The core dictionaries come first and answer jabber:iq:auth "not supported"; put ours before them.
        Field lookup = DefaultServerRuntimeContext.class.getDeclaredField("stanzaHandlerLookup");
        lookup.setAccessible(true);
        Field dictionaries = AbstractStanzaHandlerLookup.class.getDeclaredField("namespaceDictionaries");
        dictionaries.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Object> list = (List<Object>) dictionaries.get(lookup.get(context));
        list.add(0, new NamespaceHandlerDictionary(NamespaceURIs.JABBER_IQ_AUTH_COMPATIBILITY, new AnonymousLogin()));
    }

    /**
     * Vysper's MINA 2.0.2 stalls on TLS 1.3 (the answer to the client's restarted stream waits for the
     * client's next write), so its engines offer TLS 1.2.
     */
    static SSLContext tls12(final SSLContext base) {
        return new SSLContext(new SSLContextSpi() {
            protected void engineInit(KeyManager[] keys, TrustManager[] trust, SecureRandom random) {
            }

            protected SSLSocketFactory engineGetSocketFactory() {
                return base.getSocketFactory();
            }

            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return base.getServerSocketFactory();
            }

            protected SSLEngine engineCreateSSLEngine() {
                return tls12(base.createSSLEngine());
            }

            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                return tls12(base.createSSLEngine(host, port));
            }

            protected SSLSessionContext engineGetServerSessionContext() {
                return base.getServerSessionContext();
            }

            protected SSLSessionContext engineGetClientSessionContext() {
                return base.getClientSessionContext();
            }
        }, base.getProvider(), "TLSv1.2") {
        };
    }

    static SSLEngine tls12(SSLEngine engine) {
        engine.setEnabledProtocols(new String[]{"TLSv1.2"});
        return engine;
    }

    /** Vysper's TCPEndpoint binds every interface; this one binds the loopback only. */
    static final class LoopbackEndpoint implements Endpoint {
        private ServerRuntimeContext context;

        public void setServerRuntimeContext(ServerRuntimeContext context) {
            this.context = context;
        }

        public void start() throws java.io.IOException {
            NioSocketAcceptor acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
            chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            acceptor.setFilterChainBuilder(chain);
            XmppIoHandlerAdapter adapter = new XmppIoHandlerAdapter();
            adapter.setServerRuntimeContext(context);
            acceptor.setHandler(adapter);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress("127.0.0.1", PORT));
        }

        public void stop() {
        }
    }

    /**
     * Anonymous non-SASL login: a new guest account with a bound resource, its full JID sent back.
     * Extends the in-band registration handler because Vysper lets only that one act before login.
     */
    static final class AnonymousLogin extends InBandRegistrationHandler {
        private static final AtomicInteger guests = new AtomicInteger();

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NamespaceURIs.JABBER_IQ_AUTH_COMPATIBILITY);
        }

        @Override
        public ResponseStanzaContainer execute(Stanza stanza, ServerRuntimeContext context, boolean outbound,
                                               SessionContext session, SessionStateHolder state) {
            try {
                session.setInitiatingEntity(new EntityImpl("guest" + guests.incrementAndGet(), DOMAIN, null));
                state.setState(SessionState.AUTHENTICATED);
                // The client joins rooms with its JID as nickname, and Vysper refuses a JID with a second "@",
                // so the client is told its JID without the node: DOMAIN/resource.
                EntityImpl user = new EntityImpl(null, DOMAIN, session.bindResource());
                return new ResponseStanzaContainerImpl(StanzaBuilder.createIQStanza(null, user, IQStanzaType.RESULT,
                        stanza.getAttributeValue("id")).build());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
