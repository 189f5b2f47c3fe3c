{"stub": "stand-in for the ad server's screen answer", "type": 3, "link": "http://127.0.0.1:8000/adv"}
