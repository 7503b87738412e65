/*
 * Checks WSRest.validaUserCiudadanoApi called off the main thread. A wrong password must return an
 * error and leave the citizen token unset, and the right one must return the user with a non-empty
 * token that DatosGenerales then holds.
 */
package com.peltario.fuengirola.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peltario.fuengirola.Host;
import com.peltario.fuengirola.VariablesGlobales.DatosGenerales;
import com.peltario.fuengirola.webservices.respuestas.RespuestaValidaUserCiudadanoApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class LoginCiudadanoTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    // The app calls WSRest from worker threads, as here.
    private static <T> T enSegundoPlano(Callable<T> llamada) throws Exception {
        // Runs the call on a new single-thread executor and blocks on get(), so an exception in
        // the call comes back wrapped in ExecutionException and fails the test.
        return Executors.newSingleThreadExecutor().submit(llamada).get();
    }

    @Test
    public void loginKeepsTheIssuedTokenAndAWrongPasswordLeavesItUnset() throws Exception {
        RespuestaValidaUserCiudadanoApi mala = enSegundoPlano(() ->
                WSRest.validaUserCiudadanoApi(Host.app(), "CIU0001", "mala"));
        assertNotNull(mala.error);
        // The wrong password runs first, so this token can only be what Host.arranca left, and
        // that is expected to be empty.
        assertEquals("", DatosGenerales.getTokenCiudadano());

        RespuestaValidaUserCiudadanoApi buena = enSegundoPlano(() ->
                WSRest.validaUserCiudadanoApi(Host.app(), "CIU0001", "Prueba123!"));
        assertEquals("CIU0001", buena.user);
        assertFalse(buena.token.isEmpty());
        assertTrue(buena.token.equals(DatosGenerales.getTokenCiudadano()));
    }
}
