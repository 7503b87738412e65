package com.peltario.fuengirola.activities;

import static org.junit.Assert.assertTrue;

import com.peltario.fuengirola.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    @Before
    public void setUp() throws Exception {
        Host.arranca();
    }

    @After
    public void tearDown() {
        Host.para();
    }

    @Test
    public void guestStartReachesTheMainMenu() {
        MainActivity main = Host.arrancaApp();
        Host.espera(() -> com.peltario.fuengirola.VariablesGlobales.DatosGenerales.botonesMain != null);
        assertTrue(!MainActivity.modoPrivado);
    }

    @Test
    public void registeredStartReachesThePrivateMenu() {
        MainActivity main = Host.arrancaComo("CIU0001", "Prueba123!");
        Host.espera(() -> MainActivity.modoPrivado);
        assertTrue(SplashActivity.tarjeta != null);
    }
}
