package components.agent.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import components.common.mapper.JSONMapper;

class PrintCounterJsonTest {

	@Test
	void counterJsonIsReadBack() throws Exception {
		// what GET /json/devices/printDevices writes for each counter is sent back by its PUT
		PrintCounter counter = new PrintCounter();
		counter.total = 48213;
		String json = JSONMapper.toJSON(counter);
		// The JSON text is the failure message, so a total that is lost on the way shows what was
		// written.
		assertEquals(48213, JSONMapper.fromJSON(json, PrintCounter.class).total, json);
	}
}
